/*
 * Base for the app's activities, adding lifecycle bookkeeping to SignalActivity's listener
 * registration. On create it either hands off to the host app and finishes, or registers itself
 * with BaseApplication as running. onStart and onStop track it as a foreground activity, and
 * onDestroy removes it from the running list. Incoming signals go to SignalActivity first, and
 * then a task-exception code shows a toast.
 */
package com.xxx.framework.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.xxx.framework.BaseApplication;
import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.toast.ToastHelper;
import com.xxx.framework.util.Logger;

public abstract class BaseActivity extends SignalActivity {
    /**
     * Subclasses create this dialog; onPause dismisses it so that it does not stay on screen once
     * the activity is no longer in the foreground.
     */
    protected ProgressDialog progressDialog = null;

    protected Handler handler = new Handler();

    /**
     * Static, so one activity calling setRedirected(true) stops the redirect for every
     * BaseActivity subclass created after it in the process.
     */
    private static boolean redirected = false;

    protected BaseApplication getBaseApplication() {
        return (BaseApplication) this.getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the default shouldRedirect and the flag still false, the activity starts the host
        // app and finishes without being added as running.
        if (shouldRedirect() && !redirected) {
            launchHostApp();
            finish();
        } else {
            this.getBaseApplication().addRunningActivity(this);
        }
    }

    /**
     * 是否需要跳转到宿主应用
     */
    protected boolean shouldRedirect() {
        // Subclasses return false to stay in this app whatever the redirected flag holds.
        return true;
    }

    @Override
    protected void onDestroy() {
        this.getBaseApplication().removeRunningActivity(this);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.getBaseApplication().addForegroundActivity(this);
        Logger.info(getClass(), "--------------------- onStart " + getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getBaseApplication().removeForegroundActivity(this);
    }

    public void dismissProgressDialog() {
        // A null or hidden dialog is skipped. A showing dialog is dismissed, even while finishing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onSignalReceived(Signal signal) {
        super.onSignalReceived(signal);
        // TASK_EXCEPTION_SIGNAL_CODE shows a long toast after SignalActivity's handling. All other
        // codes are ignored here.
        switch (signal.getCode()) {
        case SignalFactory.TASK_EXCEPTION_SIGNAL_CODE:
            ToastHelper.INSTANCE.makeText(this, "\u7f51\u7edc\u8bf7\u6c42\u5904\u7406\u5931\u8d25\uff01", Toast.LENGTH_LONG)
                    .showOrCancel();
            break;
        default:
            break;
        }
    }

    protected void setRedirected(boolean newRedirect) {
        redirected = newRedirect;
    }

    protected boolean isRedirected() {
        return redirected;
    }

    /**
     * 启动宿主应用，并带上当前 Intent 的参数
     */
    protected void launchHostApp() {
        PackageManager pm = getPackageManager();
        final Intent intent = pm.getLaunchIntentForPackage("com.galbemex");
        if (intent != null) {
            // Copies every extra from the intent that started this activity onto the host's launch
            // intent; when the host package is not installed, getLaunchIntentForPackage returns
            // null and nothing starts.
            intent.putExtras(getIntent());
            startActivity(intent);
        }
    }

}
