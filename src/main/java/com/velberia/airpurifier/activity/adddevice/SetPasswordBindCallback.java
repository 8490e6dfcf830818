package com.velberia.airpurifier.activity.adddevice;

import com.galbemex.device.BindListener;

/**
 * Bind result of the password step: success moves on through onRestoreState; a failure is posted
 * to the button's queue, so the dialog and toast are handled on the UI thread.
 */
class SetPasswordBindCallback implements BindListener {

    final SetPasswordFragment fragment;

    SetPasswordBindCallback(SetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        fragment.dismissProgress();
        if (fragment.listener != null) {
            fragment.listener.onRestoreState(null);
        }
    }

    @Override
    public void onError(int code, String msg) {
        fragment.confirmButton.post(new Runnable() {
            @Override
            public void run() {
                fragment.showFailure();
            }
        });
    }
}
