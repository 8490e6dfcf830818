package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.ToggleButton;

class DebugSwitchTwoListener implements View.OnClickListener {
    DebugSwitchTwoListener(ActivityDebug debug, ToggleButton tbAuto) {
        this.debug = debug;
        this.toggle = tbAuto;
    }

    final ActivityDebug debug;
    final ToggleButton toggle;

    public void onClick(View v) {
        // isChecked already holds the state after the click, so the LED display switch mirrors the toggle.
        debug.mCurrentDeviceInfo.setLedDisplaySwitch(toggle.isChecked());
    }
}
