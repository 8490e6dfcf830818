/*
 * Runs on the handler's looper thread and turns the download thread's message codes into UI work.
 * Code 1 refreshes the progress bar and percent text. Code 2 closes the dialog, reports the
 * duration and launches the installer. Code -1 closes the dialog, reports failure and shows a
 * toast. Code 3 posts a ready-to-install notification.
 */
package com.velberia.airpurifier.stats;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xxx.framework.toast.ToastHelper;

class UpdateHandler extends Handler
{
    final UpdateManager manager;

    UpdateHandler(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                if (manager.dialog != null) manager.dialog.dismiss();
                manager.endTime = System.currentTimeMillis();
                // The duration is endTime minus startTime in milliseconds, reported with result 0
                // for success; the failure branch uses 1.
                LbapReporter.reportUpgradeResult((int)(manager.endTime - manager.startTime), 0);
                manager.installApk();
                break;
            case 1:
                if (manager.progressBar != null) {
                    manager.progressBar.setProgress(manager.progress);
                    manager.percentView.setText(manager.progress + "%");
                }
                break;
            case -1:
                if (manager.dialog != null) manager.dialog.dismiss();
                manager.endTime = System.currentTimeMillis();
                LbapReporter.reportUpgradeResult((int) (manager.endTime - manager.startTime),1);
                ToastHelper.INSTANCE.makeText(manager.getContext(), "下载失败", Toast.LENGTH_SHORT)
                        .showOrCancel();
                break;
            case 3:
                manager.notifyUpdate("新版本已经准备好了！", String.format("(%s),点击更新。", String.format(manager.apkName)));
                break;
        }
    }
}
