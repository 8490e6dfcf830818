/*
 * Handles the reply to the add-device request sent by DeviceManager.bindDevice. On success it
 * stores the alias as the device name, or clears the name when the alias is null. It then drops
 * the MAC from the bound list and restarts the server scan, and BindObserver reports the result
 * once the new server list arrives. On error it logs, then passes the code and message unchanged
 * to the listener.
 */
package com.galbemex.device;

import com.cm.base.log.Logger;
import com.velberia.airpurifier.stats.RankManager;
import com.xxx.framework.http.HttpCallback;

class BindCallback implements HttpCallback {
    final DeviceManager manager;
    final String alias;
    final String deviceId;
    final BindListener listener;
    final String userId;

    BindCallback(DeviceManager manager, String alias, String deviceId, BindListener listener, String userId) {
        this.manager = manager;
        this.alias = alias;
        this.deviceId = deviceId;
        this.listener = listener;
        this.userId = userId;
    }

    @Override
    public void onSuccess(String response) {
        if(this.alias != null) {
            AppPrefs.getInstance().setDeviceName(this.deviceId, this.alias);
        } else {
            AppPrefs.getInstance().removeDeviceName(this.deviceId);
        }

        BindObserver syncRunnable = new BindObserver(this);
        this.manager.removeBoundDevice(this.deviceId);
        // The observer is registered before the rescan starts, so it is already in the list when
        // the scan's finish notification is posted.
        this.manager.addObserver(syncRunnable);
        this.manager.restartServerScan();
        RankManager.getInstance().updateRankInfo(this.userId, null, true);
    }

    @Override
    public void onError(int code, String msg) {
        Logger.error("DeviceManager", "bindDevice error: " + code + " message: " + msg);
        if(this.listener != null) {
            this.listener.onError(code, msg);
        }

    }
}
