/*
 * On click, sets errorCode to 2 and returns the add-device flow to the countdown step.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

class AddDeviceRetryClickListener implements View.OnClickListener {

    final ActivityAddDevice activity;

    AddDeviceRetryClickListener(ActivityAddDevice a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.errorCode = 2;
        activity.showCountdownStep();
    }
}
