/*
 * Drives service-activity and daily-stat reporting through LbapReporter from a repeating
 * wall-clock alarm. scheduleAlarm aims a broadcast PendingIntent with a fixed action at this
 * receiver, and onReceive acts only on that action. reportDailyStats uses the last-report date
 * stored in AppPrefs as a once-per-day gate.
 */
package com.velberia.airpurifier.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cm.config.AppConfig;
import com.cm.base.log.Logger;
import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.stats.LbapReporter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives the repeating keep-alive alarm. Each firing reports service activity; the daily stats
 * are reported on the first firing of each day.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final boolean DEBUG = AppConfig.DEBUG;
	private static long CHECK_DELAY_MS = AppConfig.DEV_MODE ? 4000 : 300000;
	private static long CHECK_INTERVAL_MS = AppConfig.DEV_MODE ? 20000 : 40 * 60000;
	private static long REPEAT_INTERVAL_MS = AppConfig.DEV_MODE ? 60000 : 6 * 60 * 60
			* 1000; // 开发为1分钟，发布版本为6小时

	/**
	 * The request code is 0 and the intent keeps the same component and action, so each call gets
	 * a matching PendingIntent. AlarmManager replaces any alarm already set for it, so repeated
	 * calls keep a single alarm.
	 */
	public static void scheduleAlarm(Context ctx) {
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		intent.setAction("com.velberia.airpurifier.ACTION_RECEIVER_ALARM");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0,
				intent, 0);
		AlarmManager am = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		// RTC counts wall-clock time and does not wake the device, so a firing that falls due
		// during sleep is delivered on the next wake.
		am.setRepeating(AlarmManager.RTC, nextTriggerTime(),
				REPEAT_INTERVAL_MS, pendingIntent);

	}

	// 首次触发固定延迟3秒
	private static long nextTriggerTime() {
		long v = 3000;
		if (DEBUG) {
			Logger.log("AlarmReceiver", "SELFALARM 服务报活开始启动离散！ , delay ＝ %sms",
					v);
		}
		// AlarmManager.RTC expects an absolute time, so the delay is added to the current clock.
		return v + System.currentTimeMillis();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 只处理定时报活事件
		if (intent.getAction().equals("com.velberia.airpurifier.ACTION_RECEIVER_ALARM")) {
			if (DEBUG) {
				Logger.log(
						"AlarmReceiver",
						"onReceive is called action = %s, currentTimeMillis = %sms",
						"com.velberia.airpurifier.ACTION_RECEIVER_ALARM",
						System.currentTimeMillis());
			}

			// 上报服务报活
			LbapReporter.reportServiceActive();

			//上报每天的数据
			reportDailyStats();

		}

	}

	private void reportDailyStats() {
		String dateFormat = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String uid = AppPrefs.getInstance().getUid();
		// With no uid, nothing is reported and no date is stored, so the first firing after a uid
		// appears still reports.
		if (!TextUtils.isEmpty(uid)) {
			String lastReportDate = AppPrefs.getInstance().getLastReportDate();
			// A match means today's report is already done, so every later firing on the same day
			// returns here.
			if (dateFormat.equals(lastReportDate)) {
				return;
			}
			// This passes the previously stored date, not today's string.
			LbapReporter.reportDailyData(4, 0, 0, lastReportDate);
			// Today's date is stored only after the report call, so the next firing on the same
			// day takes the early return above.
			AppPrefs.getInstance().setLastReportDate(dateFormat);
		}
	}

}
