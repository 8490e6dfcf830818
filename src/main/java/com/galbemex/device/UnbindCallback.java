/*
 * Handles the reply to the delete-device request sent by DeviceManager.unbindDevice. On success it
 * removes the MAC from the "ai_switch" set and deletes the stored data and name. It then takes the
 * device out of the server list through moveToBound and tells the listener. Errors are logged and
 * passed on unchanged.
 */
package com.galbemex.device;

import com.cm.base.log.Logger;
import com.xxx.framework.http.HttpCallback;

import java.util.Set;

class UnbindCallback implements HttpCallback {

    final DeviceManager manager;
    final String deviceId;
    final BindListener listener;

    UnbindCallback(DeviceManager manager, String deviceId, BindListener listener) {
        this.manager = manager;
        this.deviceId = deviceId;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String resp) {
        Set alias = AppPrefs.getInstance().getStringSet("ai_switch");
        alias.remove(deviceId);
        AppPrefs.getInstance().putStringSet("ai_switch", alias);
        AppPrefs.getInstance().removeDeviceData(this.deviceId);
        AppPrefs.getInstance().removeDeviceName(this.deviceId);
        // The listener hears of success whether or not the MAC was still in the server list, since
        // moveToBound's result is ignored.
        this.manager.moveToBound(this.deviceId);
        if(this.listener != null) {
            this.listener.onSuccess();
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        Logger.error("DeviceManager", "unBindDevice error: %s; message: %s", new Object[]{Integer.valueOf(errorCode), msg});
        if(this.listener != null) {
            this.listener.onError(errorCode, msg);
        }

    }
}
