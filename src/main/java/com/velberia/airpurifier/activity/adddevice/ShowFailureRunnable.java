/*
 * Runs on the UI thread after a failed bind, reaching the fragment through two parent links to
 * close the progress dialog and show a failure toast.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.widget.Toast;

import com.xxx.framework.toast.ToastHelper;

class ShowFailureRunnable implements Runnable
{
    final AddDeviceTaskCallback parent;

    ShowFailureRunnable(AddDeviceTaskCallback parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        parent.parent.fragment.dismissProgress();

        ToastHelper.INSTANCE.makeText(
                parent.parent.fragment.getActivity(), "添加设备失败",
                Toast.LENGTH_SHORT).showOrCancel();
    }
}
