/*
 * Runs the push connection and the cloud requests behind one shared Observable. Connect and close
 * tasks for the push client run in order on a dedicated handler thread. Each request runs on a new
 * thread and reports back through mainHandler. On the main looper, CloudModelHandler turns each
 * message's data bundle into an observer notification. startPush replaces the client and queues
 * its connect, stopPush queues a close of the current client, and reconnect runs the two with a
 * short pause between them.
 */
package com.galbemex.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.galbemex.cloud.api.GetDeviceRequest;
import com.galbemex.cloud.api.ResetFilterRequest;
import com.galbemex.cloud.api.SendMessageRequest;
import com.galbemex.push.GoPushClient;
import com.galbemex.push.PushMessageListener;
import com.xxx.framework.util.Logger;

import java.util.Observable;

public class CloudDeviceModel extends Observable {
    /**
     * Requests post their results here; it runs on the main looper, so observers are notified on
     * the main thread.
     */
    public Handler mainHandler;
    /**
     * Push connects and closes run one at a time in posting order, so a close queued before a
     * connect runs first.
     */
    public Handler pushHandler;
    private final String tag = "CloudDeviceModel";
    /**
     * Package-visible so GoPushConnectTask can read it at run time; each startPush replaces it.
     */
    GoPushClient pushClient = null;
    private PushMessageListener pushCallback;

    CloudDeviceModel() {
        super();

        mainHandler = new CloudModelHandler(this, Looper.getMainLooper());
        /* 创建GoPush工作线程 */
        HandlerThread thread = new HandlerThread("GoPushThread", 5);
        thread.start();
        this.pushHandler = new Handler(thread.getLooper());
        pushCallback = new PushMessageListener();
    }

    public static CloudDeviceModel getInstance() {
        return InstanceHolder.instance;
    }

    public void reconnect(String token) {
        stopPush();

        try {
            // Blocks the calling thread for 100 ms; an interrupt is only printed, and startPush
            // still runs.
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        startPush(token);
    }

    public boolean isConnected() {
        return pushClient != null && pushClient.isConnected();
    }

    public boolean isClosed() {
        return pushClient == null || pushClient.isClosed();
    }

    public void startPush(String token) {
        Log.i(tag, "Setup GoPush");
        // A new client is created on each call; the previous client is only closed through
        // stopPush.
        pushClient = new GoPushClient("push.example", 8090, token, 30, 0, 0, pushCallback, false);

        pushHandler.post(new GoPushConnectTask(this));
    }

    public void stopPush() {
        Logger.debug(getClass(), "Close GoPush");
        // Captures the current client, so the queued close targets it even if startPush replaces
        // the field before the task runs.
        final GoPushClient client = this.pushClient;
        if (client != null) {
            pushHandler.post(new GoPushCloseTask(this, client));
        }
    }

    public void submitCommand(String token, String id, String did, String msg) {
        // Each request gets a fresh thread; nothing limits how many run at once.
        new Thread(new SendMessageRequest(mainHandler, token, id, did, msg)).start();
    }

    public void submitTask(String token, String id) {
        new Thread(new GetDeviceRequest(mainHandler, token, id)).start();
    }

    public void submitDeviceSetting(String token, String id, String did, FilterMode mode, boolean isSynced) {
        new Thread(new ResetFilterRequest(mainHandler, token, id, did, mode, isSynced)).start();
    }

    // makes the change flag reachable for the handler in this package
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    @Override
    protected synchronized void clearChanged() {
        super.clearChanged();
    }
}
