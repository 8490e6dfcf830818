/*
 * After a network switch is requested, waits five seconds on CheckWifiFragment's handler. If the
 * task is still waiting then, it closes the progress dialog and shows a connect-failed dialog that
 * offers the Wi-Fi settings. start sets waiting; cancel or the dismissal of that dialog clears it,
 * and only then does updateWifiState react to events again.
 */
package com.velberia.airpurifier.activity.adddevice;

import com.galbemex.R;

class ConnectTimeoutTask implements Runnable {
    final CheckWifiFragment fragment;
    private final long timeoutMillis;
    /**
     * Read by CheckWifiFragment to pause its updates; DismissListener and cancel clear it.
     */
    boolean waiting;

    public ConnectTimeoutTask(CheckWifiFragment fragment, String ssid) {
        this.fragment = fragment;
        this.timeoutMillis = 5000;
        this.ssid = ssid;
    }

    private String ssid;

    public void start() {
        waiting = true;
        fragment.handler.postDelayed(this, timeoutMillis);
    }

    @Override
    public void run() {
        if (waiting) {
            fragment.closeProcessDialog();
            fragment.showDialog(fragment.getString(R.string.dialog_connect_failed_title),
                    fragment.getString(R.string.dialog_connect_failed_content),
                    fragment.getString(R.string.dialog_connect_failed_btn),
                    new OpenWifiSettingsCallback(this),
                    new DismissListener(this));
        }
    }

    public void cancel() {
        waiting = false;
        fragment.closeProcessDialog();
        // Removing the queued callback keeps a later run from showing the failed dialog.
        fragment.handler.removeCallbacks(this);
    }
}
