/*
 * On click, sets retryCount to 2 and sends the add-device flow back to the AP SSID step.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

class AddDeviceCancelClickListener implements View.OnClickListener {

    final ActivityAddDevice activity;

    AddDeviceCancelClickListener(ActivityAddDevice a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.retryCount = 2;
        activity.showApSsidStep();
    }
}
