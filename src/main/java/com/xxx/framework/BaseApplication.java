/*
 * Application base class that tracks running and foreground activities through weak references and
 * stops the app when they empty. Activities report themselves through the add and remove methods.
 * When the running list empties, the app stops at once. When the foreground list empties, a
 * delayed idle message is armed, and IdleTimeoutHandler turns it into stopApp. The class also
 * holds signal listeners and passes each signal to all of them. The listener, receiver and idle
 * timer are set up only in the process named by MAINPROCESS, or when the name is unknown; the
 * foreground and stop methods rely on the idleHandler created there.
 */
package com.xxx.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cm.base.log.Logger;
import com.xxx.framework.broadcastreceiver.SignalBroadcastReceiver;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalListener;
import com.xxx.framework.signal.SignalProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseApplication extends Application implements SignalProvider, SignalListener
{
    private static final String TAG = "AirpurifierApplication";
    private static final String MAINPROCESS = "com.galbemex";
    private static final int IDLE_MESSAGE_CODE = 0;
    /**
     * 5 * 60 * 1000 = 300000 milliseconds, which is five minutes.
     */
    private static final int MSG_DELAY = 5 * 60 * 1000;
    private SignalBroadcastReceiver signalReceiver;
    /**
     * Copy-on-write lets a listener add or remove listeners while dispatchEvent is iterating.
     */
    private List listeners = new CopyOnWriteArrayList();
    /**
     * Both lists hold ActivityReference objects, so removal relies on their identity-based equals.
     */
    protected List runningActivities = new ArrayList();
    protected List foregroundActivities = new ArrayList();
    /**
     * Set by stopApp and cleared by resumeApp and onCreate, this flag keeps a second stop from
     * running.
     */
    protected boolean appStopped;
    private Handler idleHandler;
    /**
     * Static, so the lookup runs once per process and later onCreate calls reuse the stored name.
     */
    public static String processName = null;

    @Override
    public void onCreate() {
        super.onCreate();
        if (TextUtils.isEmpty(processName))
        {
            processName = getProcessName(this);
        }
        Logger.info(TAG, "process: %s onCreate()", new Object[] {processName});
        appStopped = false;
        // A null name, such as one left by a failed lookup, is treated as the main process.
        if ((processName == null) || processName.equals(MAINPROCESS)) {
            AppForegroundChecker.instance = this;
            addListener(this);
            signalReceiver = new SignalBroadcastReceiver(this);
            IntentFilter localIntentFilter = new IntentFilter("com.example.INTENT_FILTER");
            LocalBroadcastManager.getInstance(this).registerReceiver(signalReceiver, localIntentFilter);
            // Stops the app once no activity has been in the foreground for MSG_DELAY
            idleHandler = new IdleTimeoutHandler(this);
            // Arming the timer at start means an app that never brings an activity to the
            // foreground still stops after five minutes.
            idleHandler.sendEmptyMessageDelayed(IDLE_MESSAGE_CODE, MSG_DELAY);
        }
    }

    @Override
    public List getSignals() {
        return listeners;
    }

    public void addListener(SignalListener paramSignalListener) {
        listeners.add(paramSignalListener);
    }

    public void removeListener(SignalListener paramSignalListener) {
        listeners.remove(paramSignalListener);
    }

    @Override
    public void onSignalReceived(Signal paramSignal) {}

    public void addRunningActivity(Activity paramActivity)
    {
        ActivityReference localActivityReference = new ActivityReference(this, paramActivity);
        // There is no duplicate check here, so an activity added twice needs two removals.
        runningActivities.add(localActivityReference);
        // A new activity arriving after a stop revives the app and cancels any idle message.
        if (appStopped)
            resumeApp();
    }

    protected void dispatchEvent(Signal paramSignal)
    {
        Iterator localIterator = listeners.iterator();
        while (localIterator.hasNext()) {
            SignalListener localSignalListener = (SignalListener)localIterator.next();
            localSignalListener.onSignalReceived(paramSignal);
        }
    }

    public void removeRunningActivity(Activity paramActivity)
    {
        ActivityReference localActivityReference = new ActivityReference(this, paramActivity);
        runningActivities.remove(localActivityReference);
        Logger.debug(TAG, "removeRunningActivity, runningActivityList size: %d", new Object[] { Integer.valueOf(runningActivities.size()) });
        // When the last running activity leaves, the app stops at once rather than waiting for the
        // idle timer.
        if (runningActivities.size() == 0)
            stopApp();
    }

    public void addForegroundActivity(Activity activity) {
        ActivityReference activityReference = new ActivityReference(this, activity);
        // The check keeps one entry per activity, so a single removal clears it.
        if(!foregroundActivities.contains(activityReference))
            foregroundActivities.add(activityReference);
        Logger.debug(TAG, "addForegroundActivityList, foregroundActivityList size: %d", new Object[] { Integer.valueOf(foregroundActivities.size())});
        // Any activity reaching the foreground cancels a pending idle stop.
        idleHandler.removeMessages(IDLE_MESSAGE_CODE);
    }

    public void removeForegroundActivity(Activity activity)
    {
        ActivityReference localActivityReference = new ActivityReference(this, activity);
        foregroundActivities.remove(localActivityReference);
        checkForegroundSize();
    }

    private void checkForegroundSize() {
        Logger.debug(TAG, "checkForegroundSize, foregroundActivityList size: %d", new Object[] { Integer.valueOf(foregroundActivities.size()) });
        // No timer is armed once the app is stopped, because stopApp has already run.
        if((foregroundActivities.size() == 0) && (!appStopped))
        {
            idleHandler.sendEmptyMessageDelayed(IDLE_MESSAGE_CODE, MSG_DELAY);
        }
    }

    public final void resumeApp()
    {
        appStopped = false;
        idleHandler.removeMessages(IDLE_MESSAGE_CODE);
        onAppResumed();
    }

    public final void stopApp()
    {
        if (!appStopped)
        {
            Activity localActivity;
            // The hook runs while activities are still listed, before any of them is finished.
            onAppStopped();
            // Passing null clears every pending idle message, so no second stop fires later.
            idleHandler.removeCallbacksAndMessages(null);
            // Walks from the last index down to zero. Entries whose activity has been collected
            // give null and are skipped.
            for (int i = -1 + runningActivities.size(); i >= 0; i--) {
                localActivity = (Activity)((WeakReference) runningActivities.get(i)).get();
                if ((localActivity != null) && (!localActivity.isFinishing()))
                    localActivity.finish();
            }
            // Activities finished here report their removal later. By then the list is empty and
            // the flag is set, so stopApp returns at once.
            runningActivities.clear();
            appStopped = true;
        }
    }

    protected void onAppResumed() {
    }

    protected void onAppStopped() {
    }

    public String getProcessName(Context context) {
        if (context == null)
            return null;

        int processID = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String processName = null;

        try {
            // Keeps the name of the last entry whose pid matches this process. A SecurityException
            // leaves the name null, which onCreate treats as the main process.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == processID) {
                    processName = info.processName;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return processName;
    }
}
