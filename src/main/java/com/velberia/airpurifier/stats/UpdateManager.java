/*
 * Process-wide holder for one in-app update flow: a dialog asks the user, the confirm action opens
 * a progress dialog and starts a DownloadRunnable thread, and UpdateHandler applies its messages
 * back on the handler's thread. Those helpers read and write this object's package-level fields
 * directly, so progress, the dialog views, the flags and the timestamps are shared state.
 * setDownloadUrl and setApkName must be called before confirming, because the download reads
 * downloadUrl and apkName as they stand.
 */
package com.velberia.airpurifier.stats;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.ui.ActionMenu;
import com.galbemex.R;
import com.galbemex.app.AppHolder;
import com.velberia.airpurifier.view.CustomDialog;
import com.xxx.framework.toast.ToastHelper;

import java.io.File;

public class UpdateManager {
    private static UpdateManager instance;

    private Context context;
    Dialog dialog;
    ProgressBar progressBar;
    TextView percentView;

    /**
     * Written by the download thread as 0 to 100 and read by the handler for message 1.
     */
    int progress = 0;

    long startTime, endTime;

    String downloadUrl;

    private  Thread downloadThread;

    private String pendingName="";

    String storageDir = Environment.getExternalStorageDirectory().getPath();
    String apkName = "a.apk";

    boolean cancelled = false;

    /**
     * Built with no looper argument, so it binds to the looper of the thread that first constructs
     * this singleton.
     */
    Handler handler = new UpdateHandler(this);

    boolean background = false;

    /**
     * volatile because the download thread sets it while the caller's thread reads it in
     * startDownload.
     */
    volatile boolean downloading = false;

    /**
     * One runnable instance is reused by every download thread.
     */
    private Runnable downloadRunnable = new DownloadRunnable(this);

    private UpdateManager(Context context) {
        this.context = context;
    }

    //单例
    public static synchronized UpdateManager getInstance(Context context,int source) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        // Every call swaps in the newest context, which later dialogs, toasts and the installer
        // launch use.
        instance.setContext(context);
        return instance;
    }

    // 显示更新对话框
    public void showUpdateDialog(int source, String msg) {
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return;
        }
        ActionMenu menu = new ActionMenu();
        // Source 3 offers only the confirm option, and the dialog cannot be dismissed, so the user
        // must accept.
        if (source != 3)
            menu.put("取消", new UpdateCancelClickListener(this, source));
        menu.put("确定", new ConfirmClickListener(this, source));

        CustomDialog d = new CustomDialog(context, "应用更新", msg, menu);
        d.setCancelable(false);
        d.show();
    }

    final void showProgressDialog() {
        // Reset before starting so that an earlier cancellation does not end the new download
        // after its first chunk.
        cancelled = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.download_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        percentView = (TextView) view.findViewById(R.id.tvPercent);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        startDownload();
    }

    private void startDownload() {
        // A running download is left alone; the new progress dialog still opens and receives that
        // download's messages.
        if (!downloading)
        {
            downloadThread = new Thread(downloadRunnable);
            downloadThread.start();
        }
    }

    final void installApk() {
        File apkFile = new File(storageDir + "/" + String.format(apkName));
        // Without the file, the user only gets a toast and nothing is launched.
        if (!apkFile.exists()) {
            ToastHelper.INSTANCE.makeText(context, "Downloading, please wait ...", Toast.LENGTH_SHORT)
                    .showOrCancel();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
        // The app is stopped right after the package is handed to the installer.
        AppHolder.getInstance().getApp().stopApp();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    void notifyUpdate(String title, String text) {
        NotificationManager pendingManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder bul = new NotificationCompat.Builder(context.getApplicationContext());
        bul.setSmallIcon(R.drawable.ic_default_jt);
        bul.setContentTitle(title);
        bul.setContentText(text);

        File apkFile = new File(storageDir + "/" + String.format(apkName));
        // A missing file ends here with a toast, so no notification is posted.
        if (!apkFile.exists()) {
            ToastHelper.INSTANCE.makeText(context, "安装文件不存在！", Toast.LENGTH_SHORT).showOrCancel();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");

        PendingIntent intent = PendingIntent.getActivity(context,
                0, i, 0);
        bul.setContentIntent(intent);
        bul.setDefaults(39);
        bul.setAutoCancel(true);
        // A fixed id, so a later update notification replaces this one.
        pendingManager.notify("UpdateManager".hashCode(), bul.getNotification());
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }
}
