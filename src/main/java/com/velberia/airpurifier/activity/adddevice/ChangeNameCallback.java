/*
 * Receives the answer to a rename sent by ChangeDeviceNameFragment. It applies and stores the new
 * name on success and hands failure to ChangeNameFailedRunnable.
 */
package com.velberia.airpurifier.activity.adddevice;

import com.galbemex.device.AppPrefs;
import com.galbemex.device.BindListener;

class ChangeNameCallback implements BindListener {

    final ChangeDeviceNameFragment fragment;
    final String newName;

    ChangeNameCallback(ChangeDeviceNameFragment fragment, String newName) {
        this.fragment = fragment;
        this.newName = newName;
    }

    /**
     * Writes newName through setName, then saves getName under the key returned by getMac.
     */
    public void onSuccess() {
        fragment.device.setName(newName);
        AppPrefs.getInstance().putString(fragment.device.getMac(),
                fragment.device.getName());
        fragment.dismissProgress();
        if (fragment.callback != null) fragment.callback.onRestoreState(null);
    }

    public void onError(int code, String message) {
        // Posting to the confirm button's message queue makes the dialog and toast work run on the
        // UI thread.
        fragment.confirmButton.post(new ChangeNameFailedRunnable(this));
    }
}
