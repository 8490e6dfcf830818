/*
 * StateListener for ActivityAddDevice that finishes the activity when state is either saved or
 * restored, while first creation leaves it running.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.StateListener;

/**
 * Holds the activity only so it can finish it; it keeps no other state.
 */
class AddDeviceFinishListener implements StateListener {
    final ActivityAddDevice activity;

    AddDeviceFinishListener(ActivityAddDevice a) {
        activity = a;
    }

    @Override
    public void onRestoreState(Bundle savedBundle) {
        activity.finish();
    }

    @Override
    public void onSaveState(Bundle bundle) {
        activity.finish();
    }

    @Override
    public void onCreateState(Bundle savedBundle) {
    }
}
