/*
 * Turns parsed push data into custom RemoteViews notifications and decides when to show them.
 * onPushReceived either shows a notification at once or parks the data in an in-memory collection
 * and sets an RTC_WAKEUP alarm. PushReceiver2, registered by registerReceivers, calls back into
 * onUserPresent, checkTimedWakeUps and cancelAutoCancelTimer when unlock, wake-up, click and
 * auto-cancel broadcasts arrive. Clicks come back as broadcasts carrying the parcelled data rather
 * than launching their targets directly. All parked state lives only in this singleton's fields.
 */
package com.velberia.airpurifier.service.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.cm.base.app.AppContext;
import com.cm.base.log.Logger;
import com.galbemex.R;
import com.galbemex.app.AppHolder;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.util.Base64Bitmap;
import com.velberia.airpurifier.util.BitmapScaler;
import com.velberia.airpurifier.util.MiuiDetector;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier2 {

    static final String TAG = PushNotifier2.class.getSimpleName();

    /**
     * Created on the first getInstance call. The constructor takes its system services from
     * AppContext, so that context must be available by then.
     */
    private static PushNotifier2 instance;

    /**
     * Package-visible so PushReceiver2 can cancel notifications by id.
     */
    NotificationManager notificationManager;
    private AlarmManager alarmManager;

    /**
     * Static, so only one receiver reference is kept: each registerReceivers call replaces it, and
     * unregisterReceivers removes only the latest one.
     */
    private static PushReceiver2 receiver;

    /**
     * Holds type-2 notifications that have no notify time; they wait for the next unlock and are
     * drained in onUserPresent.
     */
    private List notifyWhenUnlockList = new ArrayList();
    /**
     * Holds type-2 notifications with a positive notify time, keyed by id, so a later push with
     * the same id replaces the earlier entry. They are shown on unlock or once their time has
     * passed.
     */
    private Map wakeUpByIdMap = new HashMap();
    /**
     * Holds type-3 notifications keyed by id; only checkTimedWakeUps shows them, once their notify
     * time has passed.
     */
    private Map timedWakeUpMap = new HashMap();

    /**
     * Stores auto-cancel alarm PendingIntents keyed by notification id, so a click or clear can
     * cancel the pending removal.
     */
    private Map autoCancelIntents = new HashMap();

    private PushNotifier2() {
    	Context context = AppContext.get();
    	notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static PushNotifier2 getInstance() {
        if(instance == null) {
            instance = new PushNotifier2();
        }
        return instance;
    }

    /**
     * One PushReceiver2 handles unlock and all three custom actions, calling back into this
     * instance.
     */
    public void registerReceivers(Context context) {
        receiver = new PushReceiver2(this);
        registerActions(context, receiver,
                Intent.ACTION_USER_PRESENT,
                "notification_wake_up_action",
                "notification_processed_action",
                "notification_auto_cancel_action"
        );
    }


    public void unregisterReceivers(Context context) {
        unregisterReceiver(context, receiver);
    }

    /**
     * notifyTimeType picks the path. Type 1 shows now. Type 2 shows if the screen is on or a
     * positive notify time has passed; otherwise it waits for an alarm or the next unlock. Type 3
     * shows once its notify time passes. Any other type is silently ignored.
     */
    public void onPushReceived(Context context, PushNotificationData data) {
        if(data == null) {
            return;
        }
        // Expired data is reported with only its id and is never queued.
        if(isExpired(data)) {
            Logger.warn(TAG, "notification expired: %s", data);
            LbapReporter.reportPushException("", 1, String.format("{\"id\": %s}", data.id), "NotificationExpired");
            return;
        }
        if(data.notifyTimeType == 1L) {
    		showNotification(context, data);
    	} else if (data.notifyTimeType == 2L) {
    		// && binds tighter than ||. With notifyTime 5000, now 6000 and the screen off, the
    		// notification shows at once; a notifyTime of 0 never counts as passed here.
    		if(isScreenOn(context)  || System.currentTimeMillis() > data.notifyTime && data.notifyTime > 0) {
    			showNotification(context, data);
    		} else if(!isScreenOn(context)) {
    			if (data.notifyTime > 0) {
    				// The alarm carries no data, so its broadcast only triggers checkTimedWakeUps,
    				// which scans the maps.
    				scheduleAlarm(context, data.notifyTime, "notification_wake_up_action", null);
    				wakeUpByIdMap.put(data.id, data);
    			} else {
    				Logger.debug(TAG,"add to mNotifyWhenUnlock");
    				notifyWhenUnlockList.add(data);
    			}
    		}
    	} else if (data.notifyTimeType == 3L){
            // Unlike type 2, a notify time of 0 or less counts as already passed, so the
            // notification shows at once.
            if(System.currentTimeMillis() > data.notifyTime) {
                showNotification(context, data);
            } else {
                scheduleAlarm(context, data.notifyTime, "notification_wake_up_action", null);
                timedWakeUpMap.put(data.id, data);
            }
        }
    }

    /**
     * Shows everything parked for unlock, including wake-up entries whose time has not yet come;
     * showNotification still drops expired ones. Iterator.remove deletes entries while iterating
     * without a ConcurrentModificationException. An exception stops the drain and leaves the
     * remaining entries queued.
     */
    final void onUserPresent(Context context) {
        Logger.debug(TAG, "onUserPresent : mNotifyWhenUnlock.size() = %d", notifyWhenUnlockList.size());
        try {
        	for (Iterator iterator = notifyWhenUnlockList.iterator(); iterator.hasNext();) {
        		PushNotificationData data = (PushNotificationData) iterator.next();
        		showNotification(context, data);
                iterator.remove();
        	}
        	if (wakeUpByIdMap.size() > 0) {
        		for (Iterator it = wakeUpByIdMap.keySet().iterator(); it.hasNext(); ) {
                    Object key = it.next();
                    PushNotificationData data = (PushNotificationData) wakeUpByIdMap.get(key);
                    showNotification(context, data);
                    it.remove();
                }
        	}
		} catch (Exception e) {
			Logger.error(TAG, "onUserPresent error :", e);
			LbapReporter.reportPushException("", 1, "", Logger.getStackTraceString(e));
		}

    }

    /**
     * Runs on every wake-up alarm. Several parked items can share one alarm, so it scans both maps
     * and shows and removes only entries whose notify time has passed, leaving later ones in
     * place.
     */
    final void checkTimedWakeUps(Context context) {
        if(timedWakeUpMap.size() > 0) {
            for(Iterator it = timedWakeUpMap.keySet().iterator(); it.hasNext(); ) {
                PushNotificationData data = (PushNotificationData) timedWakeUpMap.get(it.next());
                long triggerTime = data.notifyTime;
                if(System.currentTimeMillis() > triggerTime) {
                    showNotification(context, data);
                    it.remove();
                }
            }
        }
        if (wakeUpByIdMap.size() > 0) {
            for (Iterator it = wakeUpByIdMap.keySet().iterator(); it.hasNext(); ) {
                PushNotificationData data = (PushNotificationData) wakeUpByIdMap.get(it.next());
                long triggerTime = data.notifyTime;
                if(System.currentTimeMillis() > triggerTime){
                    showNotification(context, data);
                    it.remove();
                }
            }
        }
    }

    /**
     * A color of 0 keeps the layout's color. The size is applied in dp only on API 16 and above
     * and only for values 1 through 19; otherwise the layout size stays.
     */
    private void setTextStyle(RemoteViews remoteViews,
                              int viewId,
                              String text,
                              int textColor,
                              int textSize) {
        remoteViews.setTextViewText(viewId, text);
        if(textColor != 0) {
            remoteViews.setTextColor(viewId, textColor);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	if(textSize > 0 && textSize < 20) {
        		remoteViews.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_DIP, textSize);
        	}
        }
    }

    /**
     * Builds and posts the notification, or silently skips it. It requires a non-null data.title,
     * and it may fill data.action from the button action as a side effect. Posting uses data.id,
     * so a later push with the same id replaces the earlier notification.
     */
    private void showNotification(Context context, PushNotificationData data) {
        // Checked again here because queued data may have expired while waiting for an unlock or
        // an alarm.
        if(isExpired(data)) {
            Logger.debug(TAG, "----通知已过期");
            return;
        }

        Logger.debug(TAG, "making notification immediately!");

        int layoutId;
        if(MiuiDetector.isMiui()) {
            layoutId = MiuiDetector.isMiuiV6()
                                ? com.galbemex.R.layout.notification_layout_miv6
                                : com.galbemex.R.layout.notification_layout_mi;
        } else {
            layoutId = com.galbemex.R.layout.notification_layout;
        }

    	RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

        if(isNotBlank(data.icon)) {
            Bitmap largeIcon = Base64Bitmap.decode(data.icon);
            // 40dp in pixels
            float size = context.getResources().getDisplayMetrics().density * 40.0F + 0.5F;
            // At density 3.0 the target is 120.5, and the +0.5 rounds to the nearest pixel when
            // truncated. The decoded bitmap is recycled right after scaling and is not used again.
            Bitmap scaledLargeIcon = BitmapScaler.scale(largeIcon, size, size);
            largeIcon.recycle();
            remoteViews.setImageViewBitmap(com.galbemex.R.id.notification_icon, scaledLargeIcon);
        }

        if(isNotBlank(data.smallIcon)) {
            Bitmap smallIcon = Base64Bitmap.decode(data.smallIcon);
            // 14dp in pixels
            float size = context.getResources().getDisplayMetrics().density * 14.0F + 0.5F;
            Bitmap scaledSmallicon = BitmapScaler.scale(smallIcon, size, size);
            smallIcon.recycle();
            remoteViews
                    .setImageViewBitmap(com.galbemex.R.id.notification_icon_subscript, scaledSmallicon);
        }

        // title is dereferenced unconditionally, so a null title throws here.
        Logger.debug(TAG, "----title text = %s", data.title.text);
        //设置文字颜色
        setTextStyle(remoteViews, com.galbemex.R.id.notification_title, data.title.text, data.title.textColor, data.title.textSize);

        Logger.debug(TAG, "----content text = %s", data.content != null ? data.content.text : null);
        if(data.content != null) {
            setTextStyle(remoteViews, com.galbemex.R.id.notification_content, data.content.text, data.content.textColor, data.content.textSize);
        }

        if(data.button == null) {
            remoteViews.setViewVisibility(com.galbemex.R.id.notification_button, View.GONE);
        } else {
            setTextStyle(remoteViews, com.galbemex.R.id.notification_button, data.button.text, data.button.textColor, data.button.textSize);
        	if(data.button.action != null) {
        		// Request code id + 100000 keeps the button PendingIntent apart from the content
        		// and delete ones for the same notification.
        		remoteViews.setOnClickPendingIntent(com.galbemex.R.id.notification_button, PendingIntent.getBroadcast(context, makeUniqueId(data.id, 1), createClickIntent(context, "click_button", data), PendingIntent.FLAG_UPDATE_CURRENT));
        	}
            if(data.action == null) {
                // The button's action stands in as the notification's click action when none was
                // given.
                data.action = data.button.action;
            }
        }

        if(data.action == null) {
            // Without a click action no notification is shown
            return;
        }
        else if(data.action.actionType == 1) {
            List<ResolveInfo> resolveInfos = null;
			try {
				Intent intent = createActionIntent(context, data.action);
				Logger.debug(TAG,"push action intent = %s",intent);
				resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			} catch (Exception e) {
				Logger.error(TAG, "create push action intent error", e);
			}finally{
				// 只有startActivity不可用时才去检测，其他情况直接不管
				if(resolveInfos == null || resolveInfos.size() == 0){
					Logger.debug(TAG,"cannot resolve this action , ignore this notification");
					LbapReporter.reportNotificationSimple("ig", data.reportId, data.reportInfocKey);
					return;
				}
			}
		}

        // With id 42, the content and delete request codes are 200042 and 300042. Distinct codes
        // stop FLAG_UPDATE_CURRENT from merging the two PendingIntents.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, makeUniqueId(data.id, 2), createClickIntent(context, "click_notification", data), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, this.makeUniqueId(data.id, 3), createClickIntent(context, "click_clear", data), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(data.id, buildNotification(context, remoteViews, contentIntent, deleteIntent));
        if (data.autoCancelDuration > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            // 通知推送后'autoCancelDuration'毫秒自动消除，启动一个定时器
            scheduleAlarm(context, data.autoCancelDuration + currentTimeMillis, "notification_auto_cancel_action", data);
        }
		LbapReporter.reportNotificationSimple("sh", data.reportId, data.reportInfocKey);
    }

    /**
     * An expireTime of 0, or any past epoch-millisecond value, counts as expired, so data must
     * carry a future expiry to be shown.
     */
    private boolean isExpired(PushNotificationData data) {
        return System.currentTimeMillis() > data.expireTime;
    }

    /**
     * Setting the package keeps the broadcast inside this app; PushReceiver2 reads click_flag and
     * the parcelled data back from it.
     */
    private Intent createClickIntent(Context context, String flag, PushNotificationData data) {
        Intent intent = new Intent("notification_processed_action");
        intent.setPackage(context.getPackageName());
        intent.putExtra("click_flag", flag);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The builder uses the AppHolder context while the ticker text uses the passed context. The
     * RemoteViews are set through setContent and also assigned directly to contentView.
     */
    private Notification buildNotification(Context context, RemoteViews remoteViews, PendingIntent contentIntent, PendingIntent deleteIntent) {
    	Logger.debug(TAG, "creating notification!");
    	NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(AppHolder.getInstance().getContext()).setAutoCancel(true)
    			.setSmallIcon(R.drawable.small_icon)
    			.setDefaults(Notification.DEFAULT_ALL)
    			.setTicker(context.getString(R.string.app_name))
    			.setContent(remoteViews)
                .setContentIntent(contentIntent)
    			.setDeleteIntent(deleteIntent);
    	Notification n = notiBuilder.getNotification();
    	n.contentView = remoteViews;
        return n;
    }

    /**
     * The request code is id + 400000 for auto-cancel alarms and futureTime in whole seconds
     * otherwise; for example, futureTime 7500 gives code 7. Two data-less wake-ups due in the same
     * second therefore share one PendingIntent, and the later set replaces the earlier alarm.
     */
    private void scheduleAlarm(Context context, long futureTime, String action, PushNotificationData data) {
        Logger.debug(TAG, "---current time in phone : %s, future time : %s", System.currentTimeMillis(), futureTime);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(futureTime);
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", data);
            intent.putExtras(bundle);
        }
        PendingIntent pendingActivity = PendingIntent.getBroadcast(context, data != null ? makeUniqueId(data.id, 4) : (int) (futureTime / 1000), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingActivity);

        // Only auto-cancel alarms are recorded, keyed by id, so cancelAutoCancelTimer can find
        // their PendingIntent; this path expects non-null data.
        if (action.equals("notification_auto_cancel_action")) {
            Logger.debug(TAG,"do ssssstartAutoCancelNotificationTimer!  data = %s", data.id);
            // 记录autoCancel启动的定时器，key是通知的id
            autoCancelIntents.put(data.id, pendingActivity);
        }
    }

    /**
     * Cancels the recorded auto-cancel alarm for this id; if no alarm was recorded it does
     * nothing.
     */
    void cancelAutoCancelTimer(PushNotificationData data) {
        Logger.debug(TAG,"entering stopAutoCancelNotificationTimer : map.size = %d", autoCancelIntents.size());
        Logger.debug(TAG,"data key = %s", data.id);
        if (autoCancelIntents.containsKey(data.id)) {
            Logger.debug(TAG, "do stopAutoCancelNotificationTimer!");
            PendingIntent pendingIntent = (PendingIntent) autoCancelIntents.get(data.id);
            alarmManager.cancel(pendingIntent);
        }
    }

    private boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    /**
     * Builds one filter for all the given actions; on API 33 and above the receiver is registered
     * with RECEIVER_NOT_EXPORTED.
     */
    private void registerActions(Context context, BroadcastReceiver receiver, String... actions) {
    	IntentFilter intentFilter = new IntentFilter();
    	for(String action : actions) {
    		intentFilter.addAction(action);
    	}
    		
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		context.registerReceiver(receiver, intentFilter);
    	}
    }
    
    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered; such failures are only logged.
     */
    private void unregisterReceiver(Context context, BroadcastReceiver receiver) {
    	try {
    		context.unregisterReceiver(receiver);
    	} catch(Exception e) {
    		Logger.error(TAG, "unRegisterReceiver", e);
    	}
    }

    /**
     * The intent gets both action and data URI when both are non-blank, only the action when the
     * URI is blank, and neither otherwise. A non-blank activityName sets the component inside this
     * app's package. extra must be a JSON array string; malformed JSON throws JSONException to the
     * caller. Null actionData returns null.
     */
    Intent createActionIntent(Context context, PushNotificationData.ActionData actionData) throws JSONException {
        if(actionData == null) {
            return null;
        }
        Intent intent;
        if(isNotBlank(actionData.actionString) && isNotBlank(actionData.uri)) {
            intent = new Intent(actionData.actionString, Uri.parse(actionData.uri));
        } else if(isNotBlank(actionData.actionString)) {
            intent = new Intent(actionData.actionString);
        } else {
            intent = new Intent();
        }

        // Every built intent carries its build time in milliseconds under
        // open_power_off_timestamp.
        long openPowerOff = System.currentTimeMillis();
        intent.putExtra("open_power_off_timestamp", openPowerOff);

        if(isNotBlank(actionData.activityName)) {
            intent.setClassName(context.getPackageName(), actionData.activityName);
        }
        if(actionData.extra != null) {
            putExtrasFromJson(new JSONArray(actionData.extra), intent);
        }
        return intent;
    }

    private boolean isNotBlank(String s) {
        return s != null && !s.trim().equals("");
    }

    /**
     * Each element needs t, k and v; a blank t means string, and unknown types are skipped. For
     * example, {"t":"int","k":"tab","v":2} adds the int extra tab = 2. A missing key, or a value
     * that cannot be coerced, throws and aborts the remaining entries.
     */
    private void putExtrasFromJson(JSONArray jsonArray, Intent intent) throws JSONException {
        if(intent == null || jsonArray == null) {
            return;
        }
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String type = jsonObject.getString("t");
            if(type == null || type.trim().equals("")) {
                type = "string";
            }
            if(type.equals("int")) {
                intent.putExtra(jsonObject.getString("k"), jsonObject.getInt("v"));
            } else if(type.equals("string")) {
                intent.putExtra(jsonObject.getString("k"), jsonObject.getString("v"));
            } else if(type.equals("boolean")) {
                intent.putExtra(jsonObject.getString("k"), jsonObject.getBoolean("v"));
            } else if(type.equals("long")) {
                intent.putExtra(jsonObject.getString("k"), jsonObject.getLong("v"));
            } else if(type.equals("double")) {
                intent.putExtra(jsonObject.getString("k"), jsonObject.getDouble("v"));
            }
        }
    }

    /**
     * Collapses the notification shade through reflection on the statusbar service, calling
     * collapse up to API 16 and collapsePanels after that. Any reflection failure is logged and
     * ignored.
     */
    public static void collapseStatusBar(Context context) {
    	try {
    		Object statusBarService = context.getSystemService("statusbar");
        	Method colle;
        	if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
        		colle = statusBarService.getClass().getMethod("collapse");
        	} else {
        		colle = statusBarService.getClass().getMethod("collapsePanels");
        	}
        	colle.invoke(statusBarService);
    	} catch(Exception e) {
    		Logger.error(TAG, "colloapse Status Bar", e);
    	}
    }

    /**
     * Computes suffix * 100000 + key; key 42 with suffix 3 gives 300042. The codes stay distinct
     * only while ids are non-negative and below 100000.
     */
    private int makeUniqueId(int key, int suffix) {
        return 100000 * suffix + key;
    }
}
