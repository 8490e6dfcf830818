package com.velberia.airpurifier.activity;

import android.view.View;

class DebugClickListener implements android.view.View.OnClickListener {
    final ActivityDebug activity;

    DebugClickListener(ActivityDebug debugActivity) {
        activity = debugActivity;
    }

    @Override
    public void onClick(View view) {
        // Always sets speed mode 3 (manual), whatever the current mode is.
        activity.mCurrentDeviceInfo.setSpeedMode(3);
    }
}
