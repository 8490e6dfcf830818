package com.velberia.airpurifier.activity;

import android.app.ProgressDialog;

import com.galbemex.device.BindListener;

class DeleteDeviceCallback implements BindListener {
    final DeleteDeviceListener listener;
    final ProgressDialog dialog;

    DeleteDeviceCallback(DeleteDeviceListener deleteListener, ProgressDialog progressdialog) {
        listener = deleteListener;
        dialog = progressdialog;
    }

    @Override
    public void onSuccess() {
        // Every path dismisses the dialog first. Only success closes the detail activity.
        dialog.dismiss();
        listener.activity.finish();
    }

    @Override
    public void onError(int code, String msg) {
        dialog.dismiss();
        // On failure the activity stays open, and the toast is posted through the activity's
        // mainHandler instead of being shown here.
        listener.activity.mainHandler.post(new DeleteFailureToast(this));
    }
}
