package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.StateListener;

/**
 * Listener of the password step: the screen closes once the password is taken, or on Return.
 */
class SetPasswordStepListener implements StateListener {

    final ActivityAddDevice activity;

    SetPasswordStepListener(ActivityAddDevice a) {
        this.activity = a;
    }

    @Override
    public void onCreateState(Bundle inState) {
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
