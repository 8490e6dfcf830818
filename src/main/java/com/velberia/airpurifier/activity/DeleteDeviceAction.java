/*
 * Confirm-dialog action that unbinds the current device. With no current device it only logs;
 * otherwise it shows a progress dialog and starts the unbind, and DeleteDeviceCallback2 dismisses
 * the dialog.
 */
package com.velberia.airpurifier.activity;

import android.app.ProgressDialog;

import com.cm.base.log.Logger;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.view.CustomDialogAction;

class DeleteDeviceAction implements CustomDialogAction {
    final ActivityDeviceList activity;
    
    DeleteDeviceAction(ActivityDeviceList activity) {
        this.activity = activity;
    }
    
    @Override public void perform() {
        Device device = DeviceManager.getCurrentDevice();
        
        if (device == null) {
            Logger.error("ActivityDeviceList", "删除设备异常 device == null");
        } else {
            // The dialog is indeterminate and not cancelable, so the user waits until the callback
            // dismisses it.
            ProgressDialog dialog = ProgressDialog.show(
                    activity, "", "删除中...", true, false);
            dialog.show();
            
            DeviceManager.getInstance().unbindDevice(
                    device.getMac(),
                    new DeleteDeviceCallback2(this, dialog));
            
            // This is reported as soon as the unbind starts, before its outcome is known.
            LbapReporter.reportDeleteDevice(1, 2);
        }
    }
}
