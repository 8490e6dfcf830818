package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.ToggleButton;

class DebugSwitchThreeListener implements View.OnClickListener {
    DebugSwitchThreeListener(ActivityDebug debug, ToggleButton tbAuto) {
        this.debug = debug;
        this.toggle = tbAuto;
    }

    final ActivityDebug debug;
    final ToggleButton toggle;

    public void onClick(View v) {
        // isChecked already holds the state after the click, so the sound switch mirrors the toggle.
        debug.mCurrentDeviceInfo.setSoundSwitch(toggle.isChecked());
    }
}
