/*
 * Closes ActivityAddDevice whenever a save or restore state event arrives, without reporting a
 * step or setting any result field first. The create event is ignored.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.StateListener;

class AddDeviceFinishCallback implements StateListener {

    final ActivityAddDevice activity;

    AddDeviceFinishCallback(ActivityAddDevice a) {
        this.activity = a;
    }

    @Override
    public void onCreateState(Bundle savedInstanceState) {
        // nothing
    }

    @Override
    public void onSaveState(Bundle outState) {
        activity.finish();
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        activity.finish();
    }
}
