/*
 * Runnable posted on the detail activity's mainHandler when unbinding fails; it reaches the
 * activity through the callback and its listener to show a long toast.
 */
package com.velberia.airpurifier.activity;

import android.widget.Toast;

import com.xxx.framework.toast.ToastHelper;

class DeleteFailureToast implements Runnable {
    final DeleteDeviceCallback callback;

    DeleteFailureToast(DeleteDeviceCallback deletedevicecallback) {
        callback = deletedevicecallback;
    }

    @Override
    public void run() {
        ToastHelper.makeText(callback.listener.activity, "\u5220\u9664\u5931\u8D25\uFF01", Toast.LENGTH_LONG).showOrCancel();
    }
}
