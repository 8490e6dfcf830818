/*
 * Confirm action of the delete-device dialog: it shows a progress dialog that can't be cancelled,
 * asks DeviceManager to unbind the device by its MAC and reports the deletion.
 * DeleteDeviceCallback later dismisses the dialog and either finishes the activity or posts a
 * failure toast.
 */
package com.velberia.airpurifier.activity;

import android.app.ProgressDialog;

import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.view.CustomDialogAction;

class DeleteDeviceListener implements CustomDialogAction {
    final ActivityDeviceDetailNew activity;

    DeleteDeviceListener(ActivityDeviceDetailNew detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void perform() {
        ProgressDialog progressdialog = ProgressDialog.show(activity, "", "\u5220\u9664\u4E2D...", true, false);
        progressdialog.show();
        DeviceManager.getInstance().unbindDevice(activity.device.getMac(), new DeleteDeviceCallback(this, progressdialog));
        // Reported as soon as the unbind request is sent, before its outcome is known; the second
        // argument is 2 for an offline device, else 1.
        LbapReporter.reportDeleteDevice(1, activity.device.isOffline() ? 2 : 1);
    }
}
