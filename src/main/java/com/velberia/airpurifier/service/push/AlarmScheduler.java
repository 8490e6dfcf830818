/*
 * Registers the push service's wake-up alarms with AlarmManager. Construction immediately sets
 * four repeating alarms: a heartbeat every heartbeatInterval, and daily alarms at 07:00 (rank),
 * 21:00 (sleep report) and 19:00 (filter). scheduleRankInformation adds a one-shot noon alarm only
 * when called. Each alarm starts PushService with an intent whose type and INTENT_SOURCE name the
 * task and whose INTENT_TYPE carries a number (1, 8, 32, 64 or 16). All alarms use request code 0
 * with FLAG_UPDATE_CURRENT, so scheduling the same task again replaces its earlier alarm.
 */
package com.velberia.airpurifier.service.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cm.base.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmScheduler implements PushSchedule {

	private Context context;
	private AlarmManager alarmManager;
	/**
	 * Collects the PendingIntents of the repeating alarms set in the constructor; the one-shot
	 * noon alarm is not added.
	 */
	private List alarmIntents;

	protected AlarmScheduler(Context context) {
		alarmIntents = new ArrayList();
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Runs last so that context, alarmManager and alarmIntents are assigned before any alarm
		// is built.
		initAlarms();
	}

	private void initAlarms() {
		// 心跳征集数据
		scheduleHeartbeat();

		// 排行
		scheduleRankCycle();

		// 睡眠报告
		scheduleSleepReport();

		// 滤芯报告
		scheduleFilterReport();
	}

	/**
	 * Sets a one-shot alarm for 12:00:00 today with INTENT_TYPE 16. At 09:30 the trigger is
	 * today's noon, and from 13:00 on nothing is set. Between 12:00 and 12:59 the trigger is
	 * already past, and AlarmManager delivers such an alarm at once.
	 */
	public void scheduleRankInformation() {
		com.xxx.framework.util.Logger.info(getClass(), "lgy_rank sendRankInformationTimeout");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// 只在 12 点及以前设置当天 12 点的闹钟
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour > 12) {
			return;
		}

		PendingIntent pendingIntent;
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Intent intent = new Intent(context, PushService.class);
		// The type keeps this intent distinct from the other alarms' intents. PendingIntent
		// matching compares type but not extras, so with the shared request code 0 the alarms
		// would otherwise overwrite one another.
		intent.setType("AlarmControl_sendRankInformation");
		intent.putExtra("INTENT_SOURCE", "AlarmControl_sendRankInformation");
		intent.putExtra("INTENT_TYPE", 16);
		pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				pendingIntent);
	}

	private void scheduleHeartbeat() {
		Intent intent = new Intent(context, PushService.class);
		intent.setType("AlarmControl_SendHeart");
		intent.putExtra("INTENT_SOURCE", "AlarmControl_SendHeart");
		intent.putExtra("INTENT_TYPE", 1);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// First fires one interval from now, then every heartbeatInterval (13 minutes, or 5 in
		// debug builds), waking the device.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + heartbeatInterval,
				heartbeatInterval, pendingIntent);
		alarmIntents.add(pendingIntent);
	}

	private void scheduleRankCycle() {
		Logger.info("rank", getClass().getSimpleName()
				+ " cycleGetRankInformation");
		Intent intent = new Intent(context, PushService.class);
		intent.setType("AlarmControl_cycleGetPmRankInformation");
		intent.putExtra("INTENT_SOURCE",
				"AlarmControl_cycleGetPmRankInformation");
		intent.putExtra("INTENT_TYPE", 8);
		int requestCode = 0;
		int flag = PendingIntent.FLAG_UPDATE_CURRENT;

		PendingIntent pendingIntent;
		pendingIntent = PendingIntent
				.getService(context, requestCode, intent, flag);
		// One time setup
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Chooses the first 07:00 start. At 13:00 the date moves to tomorrow at 07:00. At 10:00 it
		// stays today, a time already past, so the first alarm comes at once and then repeats
		// daily. Calendar is lenient by default, so adding a day on the last day of the year rolls
		// into the next year.
		if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
			calendar.set(Calendar.DAY_OF_YEAR,
					calendar.get(Calendar.DAY_OF_YEAR) + 1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 7);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				pendingIntent);
		alarmIntents.add(pendingIntent);
	}

	private void scheduleSleepReport() {
		Logger.info("SleepReport", getClass().getSimpleName()
				+ " cycleGetSleepReport");
		Intent intent = new Intent(context, PushService.class);
		intent.setType("AlarmControl_cycleGetSleepReport");
		intent.putExtra("INTENT_SOURCE", "AlarmControl_cycleGetSleepReport");
		intent.putExtra("INTENT_TYPE", 32);
		int requestCode = 0;
		int flag = PendingIntent.FLAG_UPDATE_CURRENT;

		PendingIntent pendingIntent;
		pendingIntent = PendingIntent
				.getService(context, requestCode, intent, flag);
		// One time setup
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Same pattern with a 22:00 cutoff for a 21:00 alarm. At 21:30 the start is today's 21:00,
		// already past, so it fires at once. At 22:10 the start is tomorrow at 21:00.
		if (calendar.get(Calendar.HOUR_OF_DAY) >= 22) {
			calendar.set(Calendar.DAY_OF_YEAR,
					calendar.get(Calendar.DAY_OF_YEAR) + 1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 21);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				pendingIntent);
		alarmIntents.add(pendingIntent);
	}

	private void scheduleFilterReport() {
		final String intentTask = "AlarmControl_cycleGetFilterReport";
		final int intentType = 64;
		final int thresholdHour = 20;
		final int alarmHour = 19;
		scheduleAlarm(intentTask, intentType, thresholdHour, alarmHour,
				AlarmManager.INTERVAL_DAY);
	}

	/**
	 * General form of the daily alarms: it fires at alarmHour every interval, starting tomorrow
	 * once the current hour reaches thresholdHour. For the filter alarm (20, 19), at 19:40 the
	 * start is today's 19:00, already past, and at 20:05 it is tomorrow at 19:00. The log line
	 * names the filter task whatever task is passed.
	 */
	private void scheduleAlarm(String intentTask, int intentType,
			int thresholdHour, int alarmHour, long interval) {
		Logger.info("filter", getClass().getSimpleName() + " cycleGetFilterReport");
		Intent intent = new Intent(context, PushService.class);
		intent.setType(intentTask);
		intent.putExtra("INTENT_SOURCE", intentTask);
		intent.putExtra("INTENT_TYPE", intentType);
		int requestCode = 0;
		int flag = PendingIntent.FLAG_UPDATE_CURRENT;

		PendingIntent pendingIntent;
		pendingIntent = PendingIntent
				.getService(context, requestCode, intent, flag);
		// One time setup
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		if (calendar.get(Calendar.HOUR_OF_DAY) >= thresholdHour) {
			calendar.set(Calendar.DAY_OF_YEAR,
					calendar.get(Calendar.DAY_OF_YEAR) + 1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), interval, pendingIntent);
		alarmIntents.add(pendingIntent);
	}
}
