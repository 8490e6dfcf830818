package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.ToggleButton;

class DebugSwitchOneListener implements View.OnClickListener {
    DebugSwitchOneListener(ActivityDebug debug, ToggleButton tbSync) {
        this.debug = debug;
        this.toggle = tbSync;
    }

    final ActivityDebug debug;
    final ToggleButton toggle;

    public void onClick(View v) {
        // isChecked already holds the state after the click, so the LED light switch mirrors the toggle.
        debug.mCurrentDeviceInfo.setLedLightSwitch(toggle.isChecked());
    }
}
