/*
 * Action for the connect-failed dialog's button; it opens the system Wi-Fi settings screen from
 * the fragment the timeout task belongs to.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.content.Intent;
import android.provider.Settings;

import com.velberia.airpurifier.view.CustomDialogAction;

class OpenWifiSettingsCallback implements CustomDialogAction {
    private final ConnectTimeoutTask task;

    OpenWifiSettingsCallback(ConnectTimeoutTask task) {
        this.task = task;
    }

    @Override
    public void perform() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        task.fragment.startActivity(intent);
    }
}
