/*
 * A base Android service that registers itself with the application as a signal listener from
 * onCreate until onDestroy, and runs SignalTask work on one shared thread pool.
 */
package com.xxx.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xxx.framework.BaseApplication;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalListener;
import com.xxx.framework.http.SignalTask;
import com.xxx.framework.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseService extends Service implements SignalListener {
    /**
     * Static, so every subclass and every caller of onEvent shares these five threads; extra tasks
     * wait in the pool's queue.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(5);

    public BaseService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(getClass(), "onStartCommand");
        // 系统Kill掉Service后，系统还是自动重启
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Logger.info(getClass(), "onCreate");
        super.onCreate();
        // The cast throws ClassCastException unless the application class extends BaseApplication.
        BaseApplication application = (BaseApplication) getApplication();
        application.addListener(this);
    }

    /**
     * Static and asynchronous, so it works without a running service and returns before the task
     * runs.
     */
    public static void onEvent(SignalTask task) {
        threadPool.execute(task);
    }

    @Override
    public void onDestroy() {
        Logger.info(getClass(), "onDestroy");
        BaseApplication application = (BaseApplication) getApplication();
        application.removeListener(this);
        super.onDestroy();
    }

    /**
     * Does nothing by default; subclasses override it to react to signals.
     */
    @Override
    public void onSignalReceived(Signal signal) {
    }


}
