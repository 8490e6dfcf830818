/*
 * Clears the timeout task's waiting flag when the connect-failed dialog closes, so
 * CheckWifiFragment reacts to Wi-Fi events again.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    private final ConnectTimeoutTask task;

    DismissListener(ConnectTimeoutTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        task.waiting = false;
    }
}
