/*
 * Debug button handler that steps the device's wind level through 1 to 5, wrapping back to 1, then
 * posts a label update to the button.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;

class FanModeClickListener implements android.view.View.OnClickListener {
    final ActivityDebug activity;
    final Button button;

    FanModeClickListener(ActivityDebug debugActivity, Button labelButton) {
        activity = debugActivity;
        button = labelButton;
    }

    @Override
    public void onClick(View view) {
        int temp = activity.mCurrentDeviceInfo.getWindLevel() + 1;
        // Wraps past the top: level 5 gives 6, which becomes 1; level 2 simply becomes 3.
        if (temp > 5) {
            temp = 1;
        }

        activity.mCurrentDeviceInfo.setWindLevel(temp);
        button.post(new FanModeLabelUpdater(this));
    }
}
