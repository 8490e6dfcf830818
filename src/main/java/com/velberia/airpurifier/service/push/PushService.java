/*
 * Keeps a long-lived push connection for one user and runs time-windowed data fetches requested by
 * start intents. Each onStartCommand resolves the user id and restarts the connection through the
 * gopushHandler thread when no live client exists. It then acts on bits of INTENT_TYPE: 0x08
 * starts a rank fetch, 0x10 shows the saved rank message, 0x20 starts a sleep report fetch, 0x40
 * starts a filter fetch, and 0x02 cancels a notification. The exact value 1 sends a heartbeat.
 * Incoming messages pass through pushMessage, which drops public and duplicate offline private
 * messages before handing the rest to PushMessageParser. onDestroy sets stopped, then tears down
 * the client, the worker loopers and the receivers registered in onCreate.
 */
package com.velberia.airpurifier.service.push;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cm.base.log.Logger;
import com.galbemex.push.GoPushClient;
import com.galbemex.push.PushCallback;
import com.galbemex.push.PushMessage;
import com.velberia.airpurifier.net.http.request.FilterPercentTask;
import com.velberia.airpurifier.net.http.request.RankInfoTask;
import com.velberia.airpurifier.net.http.request.SleepRemindTask;
import com.velberia.airpurifier.receiver.AlarmReceiver;
import com.velberia.airpurifier.stats.UpgradeOptHelper;
import com.xxx.framework.util.HttpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class PushService extends Service implements PushSchedule {

    Handler mainHandler;
    Handler messageHandler;
    Handler gopushHandler;

    /**
     * Volatile because connectGoPush replaces it while onStartCommand reads it, and the two may
     * run on different threads.
     */
    volatile GoPushClient goPushClient;
    private Handler handler = new Handler();
    String uid;
    PushNotifier notifier;

    /**
     * Newest private message id known to the service; offline private messages at or below it are
     * treated as repeats, and it is persisted as private_mid.
     */
    private long privateMid = 0l;

    private long publicMid = 0l;

    /**
     * Ids of private messages accepted in this process, checked together with privateMid to drop
     * repeats.
     */
    List receivedMids;

    int retryCount;

    /**
     * Set in onDestroy so that a client created afterwards by connectGoPush is destroyed at once.
     */
    volatile boolean stopped;

    AlarmScheduler pushHelper;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private PushReceiver pushReceiver;
    private NotificationClickReceiver notificationClickReceiver;
    KeyguardManager keyguardManager;
    private PushCallback connectionListener = new GoPushListener(this);

    @Override
    public void onCreate() {

        scheduleWatchDog();
        new PushWorkerThread(this, "WatchDog").start();

        this.stopped = false;

        // PushPreferences must be initialised before anything below calls getInstance.
        PushPreferences.initInstance(this);
        Logger.debug("PushService", " PushService onCreate");
        PushNotifier2.getInstance().registerReceivers(this);

        this.notifier = new PushNotifier(this);

        this.pushReceiver = new PushReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(pushReceiver, screenFilter);
   
        this.notificationClickReceiver = new NotificationClickReceiver();
        IntentFilter clickFilter = new IntentFilter();
        clickFilter.addAction("com.galbemex.action.notification.click");
        // Registered locally for the float window's click (RankClickListener); the notifications'
        // PendingIntents send system broadcasts, which reach the receiver declared in the manifest.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationClickReceiver, clickFilter);

        this.receivedMids = new ArrayList();

        this.mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread messageThread = new HandlerThread("messageHandler", 5);
        messageThread.start();
        this.messageHandler = new Handler(messageThread.getLooper());

        // StartGoPushTask instances posted by handlePushKey run on this thread.
        HandlerThread httpHandlerT = new PushHandlerThread(this, "gopushHandler", 5);
        httpHandlerT.start();
        this.gopushHandler = new Handler(httpHandlerT.getLooper());

        this.pushHelper = new AlarmScheduler(this);
        UpgradeOptHelper.getInstance(this).checkUpgrade();
        AlarmReceiver.scheduleAlarm(this);

        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Partial wake lock, used in onStartCommand only for a 200 ms heartbeat window.
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake");

        this.keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        Logger.debug("rank", "pushService onCreate rank info is empty? " 
                + TextUtils.isEmpty(PushPreferences.getInstance().getRankMessage()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }

        int type = intent.getIntExtra("INTENT_TYPE", 0);
        String uId = intent.getStringExtra("INTENT_UID");
        // On first start, the intent's id is used, or the saved key if the intent has none. Later,
        // a non-empty, different id replaces the current one and is saved. An empty intent id
        // never clears a known uid.
        if (this.uid == null) {
            if (TextUtils.isEmpty(uId)) {
                this.uid = PushPreferences.getInstance().getGoPushKey();
            } else {
                this.uid = uId;
                PushPreferences.getInstance().setGoPushKey(uId);
            }

        } else {
            if (!(TextUtils.isEmpty(uId)) && !(this.uid.equals(uId))) {
                this.uid = uId;
                PushPreferences.getInstance().setGoPushKey(uId);
            }

        }

        // A missing or stopped client is reconnected whatever the type. Only with a connected
        // client does type 1 send a heartbeat, holding the CPU awake for at most 200 ms.
        if ((this.goPushClient == null) || (this.goPushClient.isStopped())) {
            handlePushKey(this.uid);
        } else if ((type == 1) && (this.goPushClient.isConnected())) {
            this.wakeLock.acquire(200L);
            this.goPushClient.heartbeat();
        }

        Logger.debug("onStartCommand", getClass().getSimpleName() + " Source: "
                + intent.getStringExtra("INTENT_SOURCE") + " type: " + type);

        long time = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int o_clock = cal.get(Calendar.HOUR_OF_DAY);
        int today = cal.get(Calendar.DAY_OF_YEAR);

        //Rank 
        if ((type & 8) > 0) {
            long rankTime = PushPreferences.getInstance().getRankMessageTime();
            // cal is moved to rankTime here, but o_clock and today were read from the current time
            // before, so the hour check below still uses now.
            cal.setTimeInMillis(rankTime);
            Logger.debug("rank", getClass().getSimpleName() + "检查信息Rank获取时机 " + (time - rankTime));
            // Needs the 07:00 to 11:59 hours and at least 68400000 ms (19 h) since the saved rank
            // time. For example, with the last fetch yesterday at 08:00 and now 09:00, the gap is
            // 25 h, so the saved message is cleared and a new fetch starts on a plain thread.
            if ((o_clock >= 7) && o_clock < 12 && (time - rankTime >= 68400000L)) {
                Logger.debug("rank", getClass().getSimpleName() + "今天未获取过Rank信息 开始获取信息 并 清除曾经保存的信息");
                PushPreferences.getInstance().setRankMessage(null);
                new Thread(new RankInfoTask(getApplicationContext(), uid, new RankResultCallback(
                        this))).start();
            }
        }
        // show the saved rank notification, if any
        if ((type & 0x10) > 0) {
            String str = PushPreferences.getInstance().getRankMessage();
            Logger.debug("rank", getClass().getSimpleName() + "收到发送保存的信息请求 data empty? "
                    + TextUtils.isEmpty(str));
            if (!TextUtils.isEmpty(str)) {
                Logger.debug("rank", getClass().getSimpleName() + "弹出保存的通知栏信息 ");
                notifier.showRankNotification(str);
            }
            // The saved message is cleared even when it was empty, so this path shows each saved
            // message at most once.
            PushPreferences.getInstance().setRankMessage(null);
        }

        if ((type & 0x20) > 0) {
            long sleepTime = PushPreferences.getInstance().getSleepRemindTime();
            cal.setTimeInMillis(sleepTime);
            int today2 = cal.get(Calendar.DAY_OF_YEAR);
            Logger.debug("sleep",
                    getClass().getSimpleName() + "检查睡眠报告获取时机 " + (time - sleepTime) + " o_clock: " + o_clock);
            // Needs the 21:00 hour, a day of year other than the last sleep time's, and a gap of
            // at least 82800000 ms (23 h). For example, with the last fetch yesterday at 21:10 and
            // now 21:05, the gap is 23 h 55 min, so the check passes.
            if ((o_clock >= 21) && o_clock < 22 && (today2 != today)
                    && (time - sleepTime >= 82800000L)) {
                Logger.debug("sleep", getClass().getSimpleName() + "今天未获取过SleepReport 开始获取信息");
                new Thread(new SleepRemindTask(getApplicationContext(), uid, new SleepRemindCallback(
                        this))).start();
            }
        }

        if ((type & 0x40) > 0) {
            Logger.debug("filter", getClass().getSimpleName() + "接收获取Filter命令");
            // The filter fetch runs only from 19:00 to 19:59; outside that hour, the command is
            // only logged.
            if ((o_clock >= 19) && (o_clock < 20)) {
                new Thread(new FilterPercentTask(getApplicationContext(), uid,
                        new FilterInfoCallback(this))).start();
            } else {
                Logger.debug("filter", getClass().getSimpleName() + " 时间不正确");
            }
        }

        if ((type & 2) > 0) {
            // Without an id extra, this cancels notification id 0.
            int id = intent.getIntExtra("INTENT_NOTIFICATION_ID", 0);
            notifier.cancelNotification(id);
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        com.xxx.framework.util.Logger.error(getClass(), "pushService onDestroy");
        this.uid = null;

        // Set before the client is destroyed, so a connectGoPush still in progress destroys the
        // client it creates.
        this.stopped = true;
        if (this.goPushClient != null) {
            this.goPushClient.destroy();
        }

        if (this.gopushHandler != null) {
            this.gopushHandler.removeCallbacksAndMessages(null);
            // Queued tasks are removed first, and quitting the looper then ends that
            // HandlerThread.
            this.gopushHandler.getLooper().quit();
            this.gopushHandler = null;
        }

        if (this.messageHandler != null) {
            this.messageHandler.removeCallbacksAndMessages(null);
            this.messageHandler.getLooper().quit();
            this.messageHandler = null;
        }

        // Each receiver from onCreate is unregistered here with the same manager it was registered
        // with.
        unregisterReceiver(pushReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationClickReceiver);
        PushNotifier2.getInstance().unregisterReceivers(this);
    }

    void handlePushKey(String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.debug("PushService", "--------------- key is null");
        } else {
            this.gopushHandler.post(new StartGoPushTask(this, key));
        }

    }

    /**
     * Synchronized so that two connection attempts cannot interleave while replacing goPushClient;
     * initPrivateMid may make an HTTP request, so a call can block.
     */
    final synchronized void connectGoPush(String uid) {
        initPrivateMid();

        String key = "PUSHB_" + uid;
        Logger.debug("PushService", "--------------------- gopush key: " + key);

        if (this.goPushClient != null) {
            this.goPushClient.destroy();
            this.goPushClient = null;
        }
        this.goPushClient = new GoPushClient("push-server.example", 8090, key, 900, this.privateMid,
                this.publicMid, this.connectionListener, true);
        // The service may have been destroyed while the mid was fetched; a destroyed client does
        // not connect when StartGoPushTask starts it.
        if (this.stopped) {
            this.goPushClient.destroy();
        }
    }

    /**
     * Reads the saved private_mid and, if it is zero or negative, asks the server and saves the
     * answer. A failed fetch saves -1, which is again non-positive, so the next call asks the
     * server again.
     */
    final void initPrivateMid() {
        if (this.privateMid <= 0l) {
            this.privateMid = PushPreferences.getInstance().getLong("private_mid");
        }
        this.privateMid = PushPreferences.getInstance().getLong("private_mid");
        Logger.debug("PushService", "initMid Begin, PrivateMid： %s", Long.valueOf(this.privateMid));


        if (this.privateMid <= 0l) {
            this.privateMid = fetchMidFromServer();
            PushPreferences.getInstance().saveLong("private_mid", this.privateMid);
        }

        Logger.debug("PushService", "initMid Complete,  PrivateMid：%s",
                Long.valueOf(this.privateMid));
    }

    /**
     * Returns data.timeid when the response's ret is 0; a non-zero ret, a malformed body or any
     * exception gives -1.
     */
    public long fetchMidFromServer() {
        try {
            String result = HttpUtil.get(HttpUtil.buildUrl("http", "push-server.example", Integer.valueOf(8090), "1/time/get"));

            JSONObject root = new JSONObject(result);

            if (root.getInt("ret") == 0) {
                JSONObject dataObject = root.getJSONObject("data");
                return dataObject.getLong("timeid");
            }
        } catch (Exception e) {
            Logger.error("PushService", "getMidFromServer IOException ", e);
        }

        return -1L;
    }

    /**
     * Posts DaemonStartTask once, one second later, on this.handler.
     */
    private void scheduleWatchDog() {
        DaemonStartTask task = new DaemonStartTask(this);
        handler.postDelayed(task, 1000l);
    }

    final void pushMessage(PushMessage message, boolean isOnlineMessage) {
        Logger.debug("PushService", " pushMessage: " + message.getType() + " mid: " + message.getMid()
                + " isOnline: " + isOnlineMessage);
        boolean result = true;

        long mid = message.getMid();

        // type 0 is a private message; offline ones are deduplicated by mid
        if (message.getType() == 0l) {
            if (!(isOnlineMessage)) {
                // Example: with privateMid at 100, an offline message with mid 100, or one already
                // in receivedMids, is dropped, while mid 101 is accepted and becomes privateMid.
                // Online private messages skip this check.
                if ((receivedMids.contains(mid)) || (this.privateMid >= mid)) {
                    result = false;
                    Logger.warn("PushService", " 离线私信重复" + mid);
                } else {
                    this.privateMid = mid;
                }
            }

        } else {
            Logger.debug("PushService", " handleOnlineMsg 公信！！！");
            // Messages of any other type are never dispatched.
            result = false;
        }

        if (result) {
            // Accepted private messages with a positive mid are remembered and saved, so after a
            // restart initPrivateMid starts from the newest one.
            if ((message.getType() == 0l) && (mid > 0l)) {
                receivedMids.add(Long.valueOf(mid));
                PushPreferences.getInstance().saveLong("private_mid", mid);
            }

            dispatchPushMessage(message);
        }
    }

    private void dispatchPushMessage(PushMessage message) {
        Logger.info("PushService", "--------------received push message!: \n" + message.getMessage());
        PushMessageParser.handleMessage(message, this);
    }
}
