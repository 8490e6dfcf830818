/*
 * Runs on the UI thread after a failed rename. It hides the progress dialog and shows a short
 * toast saying that the name change failed.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.widget.Toast;

import com.xxx.framework.toast.ToastHelper;

class ChangeNameFailedRunnable implements Runnable {

    final ChangeNameCallback callback;

    ChangeNameFailedRunnable(ChangeNameCallback changenamecallback) {
        this.callback = changenamecallback;
    }

    public void run() {
        callback.fragment.dismissProgress();
        ToastHelper.INSTANCE.makeText(callback.fragment.getActivity(), "修改名称失败", Toast.LENGTH_SHORT).showOrCancel();
    }
}
