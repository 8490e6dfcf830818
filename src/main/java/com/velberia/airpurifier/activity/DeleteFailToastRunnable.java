/*
 * Shows a long "删除失败！" (delete failed) toast on the device-list activity; DeleteDeviceCallback2
 * posts it to mainHandler after an unbind error.
 */
package com.velberia.airpurifier.activity;

import android.widget.Toast;

import com.xxx.framework.toast.ToastHelper;

class DeleteFailToastRunnable implements Runnable {
    final DeleteDeviceCallback2 callback;
    
    DeleteFailToastRunnable(DeleteDeviceCallback2 deleteDeviceCallback2) {
        callback = deleteDeviceCallback2;
    }

    @Override public void run() {
        ToastHelper.INSTANCE
                .makeText(callback.parent.activity, "删除失败！", Toast.LENGTH_LONG)
                .showOrCancel();
    }
}
