package com.velberia.airpurifier.activity;

import android.app.ProgressDialog;

import com.galbemex.device.BindListener;

/**
 * Ends the delete flow; the progress dialog is dismissed on both outcomes because it cannot be
 * cancelled.
 */
class DeleteDeviceCallback2 implements BindListener {
    final DeleteDeviceAction parent;
    final ProgressDialog dialog;
    
    DeleteDeviceCallback2(DeleteDeviceAction parent, ProgressDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }
    
    @Override public void onSuccess() {
        dialog.dismiss();
    }
    
    @Override public void onError(int type, String message) {
        dialog.dismiss();
        // The failure toast goes through the activity's mainHandler instead of being shown from this
        // callback.
        parent.activity.mainHandler.post(new DeleteFailToastRunnable(this));
        
    }
}
