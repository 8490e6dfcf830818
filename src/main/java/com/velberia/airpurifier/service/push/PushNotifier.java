/*
 * Turns JSON push payloads into system notifications built from custom RemoteViews. Each show
 * method parses its payload and chooses texts and a type code. It then goes through
 * buildClickIntent, buildRemoteViews and buildNotification and posts under a fixed id: 2 for rank,
 * 3 for sleep report and 4 for filter. The sleep and filter paths also limit repeats with counters
 * and timestamps kept in PushPreferences. Every skipped or unparsable payload is reported through
 * LbapReporter with category 3, 4 or 2 and the raw text. The rank path also shows a float window
 * whose click handler calls back into cancelNotification.
 */
package com.velberia.airpurifier.service.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.cm.base.log.Logger;
import com.galbemex.R;
import com.galbemex.app.AppHolder;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.FloatWindowFactory;
import com.velberia.airpurifier.stats.FloatWindowView;
import com.velberia.airpurifier.util.MiuiDetector;
import com.velberia.airpurifier.weather.AirQualityUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier implements PushSchedule {

	private NotificationManager notificationManager;
	Context context;
	/**
	 * Drawable ids from R.array.array_pm_bg, indexed by air-quality level minus one in the sleep
	 * report.
	 */
	private int[] pmBackgrounds;
	/**
	 * Poor-air sleep titles, picked by count % 4, so the array needs at least four entries.
	 */
	private String[] sleepRemindTitles;

	protected PushNotifier(Context context) {
		this.context = context;

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		TypedArray typedArray = this.context.getResources()
				.obtainTypedArray(R.array.array_pm_bg);
		int length = typedArray.length();
		pmBackgrounds = new int[length];
		for (int i = 0; i < length; i++) {
			pmBackgrounds[i] = typedArray.getResourceId(i, 0);
		}
		// Releases the TypedArray once the ids are copied into pmBackgrounds.
		typedArray.recycle();

		sleepRemindTitles = this.context.getResources().getStringArray(
				R.array.array_notification_sleep_remind_title_poor);
	}

	public void cancelNotification(int id) {
		// Id 0 is ignored; any other id cancels the matching posted notification.
		if (id == 0) {
		} else {
			notificationManager.cancel(id);
		}
	}

	public void showRankNotification(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String rankPlace = json.getString("rank_place");
			String equalsCityName = json.getString("equal_city");
			// org.json's getString turns a JSON null into the text "null", so both that text and
			// an empty name are rejected.
			if (TextUtils.isEmpty(equalsCityName)
					|| equalsCityName.equals("null")) {
				// 城市为空，舍弃该信息
				Logger.warn("rank",
						getClass().getSimpleName() + "弹出信息解析异常 equalsCityName为空");
				LbapReporter
						.reportPushException("", 3, result,
								"sendRankNotification, 弹出信息解析异常 equalsCityName为空");
				return;
			}
			int statTimeLength = json.getInt("stat_time_length");
			String title = null;
			String content = null;
			int rankDisplayLevel = json.getInt("rank_level");
			// Any other rank_level is reported and shows nothing.
			switch (rankDisplayLevel) {
			case 1:
				int rank = json.getInt("rank");
				title = context.getString(R.string.notification_rank_title_1,
						rankPlace, String.valueOf(rank));
				content = context.getString(
						R.string.notification_rank_content_1,
						String.valueOf(statTimeLength), equalsCityName);
				break;
			case 2:
				int rankPercent = json.getInt("rank_percent");
				title = context.getString(R.string.notification_rank_title_2,
						rankPlace, String.valueOf(rankPercent));
				content = context.getString(
						R.string.notification_rank_content_2,
						String.valueOf(statTimeLength), equalsCityName);
				break;
			case 3:
				int indoorAvgPm25 = json.getInt("indoor_avg_pm25");
				int equalsPm25 = json.getInt("equal_pm25");
				double densityScale = 0.0092;
				// Example: indoor_avg_pm25 80, equal_pm25 30 and stat_time_length 100 give 50 ×
				// 0.92 = 46. With 35, 30 and 10 the result is 5 × 0.092 = 0.46, truncated to 0, so
				// the R.string.half text is shown instead.
				int savedDensity = (int) ((indoorAvgPm25 - equalsPm25)
						* (statTimeLength * densityScale));
				String savedDensityStr = savedDensity <= 0 ? context
						.getString(R.string.half) : String
						.valueOf(savedDensity);
				title = context.getString(R.string.notification_rank_title_3);
				content = context
						.getString(R.string.notification_rank_content_3,
								String.valueOf(statTimeLength), equalsCityName,
								savedDensityStr);
				break;
			default:
				LbapReporter.reportPushException("", 3, result,
						"sendRankNotification, rank_level " + rankDisplayLevel);
				return;
			}

			com.xxx.framework.util.Logger.info(getClass(), "lgy_rank sendRankNotification 2");

			// listener
			int id = 2; // 排行通知 id
			int type = 5;
			// The same intent drives the notification's broadcast and, through RankClickListener,
			// the float window's local broadcast.
			Intent intent = buildClickIntent(type, result);
			// The request code equals the notification id, so each notification kind keeps its own
			// PendingIntent, and a new one updates the previous extras.
			PendingIntent clickPendingIntent = PendingIntent.getBroadcast(
					context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			int subscriptId = 0;
			Notification notification = buildNotification(
					buildRemoteViews(0, subscriptId, title, content, null),
					clickPendingIntent);
			com.xxx.framework.util.Logger.info(getClass(), "-----------------sendRankNotification type: " + type + " "
					+ content);
			notificationManager.notify(id, notification);
			Logger.warn("NotificationControl",
					"INTENT_NOTIFICATION_ID NOTIFICATION_ID_RANK = " + id);
			LbapReporter.reportNotificationCounts("sh", type, 0, 0);

			// The float window repeats the title and content, and its click cancels notification 2
			// through RankClickListener.
			FloatWindowView floatWindowView = FloatWindowFactory
					.createFloatWindow(context);
			floatWindowView.setClickListener(new RankClickListener(this, intent));
			floatWindowView.setText(R.id.title, title);
			floatWindowView.setText(R.id.message, content);
			floatWindowView.show();
			LbapReporter.reportNotificationCounts("fl", type, 0, 0);
		} catch (JSONException e) {
			Logger.warn("rank",
					getClass().getSimpleName() + "弹出信息解析异常");
			LbapReporter.reportPushException("", 3, result,
					Logger.getStackTraceString(e));
		}
	}

	public void showSleepReportNotification(String result) {
		try {
			JSONObject json = new JSONObject(result);
			int outPm25 = json.getInt("out_pm25");
			int filterPercent = json.getInt("filter_percent");
			int gradeOnPercent = json.getInt("on_percent");

			String title = null;
			String content = null;
			String buttonText = null;
			int bgResource = 0;
			int subscriptResource = 0;
			int type = 0;
			int contentId = 0;
			// Level 1 takes the single-show branch. Any other level takes the poor-air branch and
			// indexes pmBackgrounds with level - 1.
			int level = AirQualityUtils.levelFromValue(outPm25).getIndex();

			if (level == 1) {
				int times = PushPreferences.getInstance()
						.getSleepRemindExcellentShownTime();
				// 仅展示一次
				int maxTimes = 1;
				// Passes only while the stored count is 0. The count is raised before the
				// notification is built.
				if (maxTimes <= times) {
					LbapReporter
							.reportPushException("", 4, result,
									"show times greater than " + maxTimes);
					return;
				}
				PushPreferences.getInstance().incrementSleepRemindExcellentShownTime();

				title = context.getString(
						R.string.notification_sleep_remind_title_excellent,
						gradeOnPercent);
				content = context
						.getString(R.string.notification_sleep_remind_content_excellent);
				buttonText = context
						.getString(R.string.notification_sleep_remind_button_excellent);
				type = 7;
			} else {
				int unclick = PushPreferences.getInstance()
						.getSleepRemindPoorUnclickTimes();
				int maxUnclick = 2;
				// Blocks once the stored unclick count reaches 3.
				if (maxUnclick < unclick) {
					LbapReporter
							.reportPushException("", 4, result,
									"unclick times greater than " + (maxUnclick + 1));
					return;
				}
				PushPreferences.getInstance().recordSleepRemindPoorUnclick(false);

				int count = PushPreferences.getInstance()
						.getSleepRemindPoorContentShow();
				// count % 4 cycles the title and gives contentId 1 to 4. The count is raised only
				// after the content is built.
				title = sleepRemindTitles[count % 4];
				contentId = count % 4 + 1;

				double pm = (double) outPm25;
				// Example: out_pm25 100 and filter_percent 80 give km 200, gradeHour 4.05 and h
				// 33, so time is 42 after truncation. With filter_percent 0, km is 0 and gradeHour
				// is Infinity; its int cast is Integer.MAX_VALUE, and the cap below brings it to
				// 60.
				double km = filterPercent * 1.0f / 100f * 250;
				double gradeHour = 810.0d / km;
				double h = pm * 0.33d;
				int time = (int) (h + gradeHour + 5.8d);
				if (time > 60) {
					time = 60;
				}
				// The color band for the outdoor value goes in as the first format argument; the
				// content is later rendered through Html.fromHtml.
				String outPm25FgColor = getPmColor(outPm25);
				content = context
						.getString(R.string.notification_sleep_remind_content_poor,
								outPm25FgColor, outPm25, time);
				buttonText = context
						.getString(R.string.notification_sleep_remind_button_poor);
				bgResource = pmBackgrounds[level - 1];
				subscriptResource = R.drawable.notification_tail;
				type = 6;
				PushPreferences.getInstance().incrementSleepRemindPoorContentShow();
			}

			int id = 3; // 睡眠报告通知 id
			// Sleep clicks carry the PM value and contentId, and contentId stays 0 on the
			// single-show branch.
			Intent intent = buildClickIntent(type, outPm25, contentId);
			PendingIntent clickPendingIntent = PendingIntent.getBroadcast(
					context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = buildNotification(buildRemoteViews(
					bgResource, subscriptResource, title, content, buttonText),
					clickPendingIntent);
			notificationManager.notify(id, notification);
			LbapReporter.reportNotificationCounts("sh", type, outPm25, contentId);
		} catch (JSONException e) {
			Logger.error("NotificationControl", "sendSleepReportNotification exception", e);
			LbapReporter
					.reportPushException("", 4, result,
							Logger.getStackTraceString(e));
		}
	}

	/**
	 * Maps a PM2.5 value to a hex color using upper-exclusive bands at 35, 75, 115, 150 and 250.
	 * For example, 34 takes the first color, 35 the second, and 250 or more the last.
	 */
	private String getPmColor(int pm) {
		String pmInColor = "#29ba41";

		if (pm < 35) {
			pmInColor = "#29ba41";
		} else if (pm < 75) {
			pmInColor = "#ceb01b";
		} else if (pm < 115) {
			pmInColor = "#f47315";
		} else if (pm < 150) {
			pmInColor = "#da2615";
		} else if (pm < 250) {
			pmInColor = "#ca1d82";
		} else {
			pmInColor = "#a84138";
		}

		return pmInColor;
	}

	/**
	 * Scans every device and picks at most one reminder. Level 8 (percent 0 or below, last shown
	 * over 601200000 ms ago) stops the scan at once. Level 9 (percent 5 or below) is taken only
	 * while nothing is chosen, and a later device can still replace it with 8. Level 11
	 * (clean_flag rose) is checked only while nothing is chosen.
	 */
	public void showFilterNotification(String result) {// 使用 JSONArray 以支持多个设备的提醒
		Logger.info("filter", getClass().getSimpleName()
				+ " sendFilterInvalidNotification");
		try {
			int level = -1;
			String did = null;
			int filterPercent = 0;
			long currentTime = System.currentTimeMillis();
			JSONArray jsonArray = new JSONArray(result);
			boolean timeIsUp;
			for (int i = 0; i < jsonArray.length(); i++) {// 循环获取设备状态
				JSONObject json = jsonArray.getJSONObject(i);
				int currentPercent = json.getInt("filter_percent");
				String currentDid = json.getString("did");
				Logger.info("filter", getClass().getSimpleName()
						+ " 获取到Filter信息 did" + currentDid + " percent: " + currentPercent);
				if (currentPercent <= 0) {
					// 167 小时 20 分钟
					timeIsUp = (currentTime - PushPreferences.getInstance().getFilterRemindPercent0Time(currentDid)) > 601200000L;
					Logger.info("filter", getClass().getSimpleName() + " LEVEL_1 时间判断 "
							+ timeIsUp);
					if (timeIsUp) {
						level = 8;
						did = currentDid;
						filterPercent = currentPercent;
						break;
					}// WARN: 当有多个提醒时，一定要根据 did 来获取存储的时间数值
				} else if (level == -1 && currentPercent <= 5) {
					// 3650 天
					timeIsUp = (currentTime - PushPreferences.getInstance().getFilterRemindPercent5Time(currentDid)) > 315360000000L;
					Logger.info("filter", getClass().getSimpleName() + " LEVEL_2 时间判断 "
							+ timeIsUp);
					if (timeIsUp) {
						level = 9;
						did = currentDid;
						filterPercent = currentPercent;
					}
				} else if (currentPercent > 5) {
					// Above 5 percent both stored times are reset to 0. The elapsed time then
					// equals the current epoch time and exceeds either window, so the next drop
					// reminds again. In practice, the 3650-day window shows the 5 percent reminder
					// once per drop.
					PushPreferences.getInstance().setFilterRemindPercent0Time(currentDid, 0);
					PushPreferences.getInstance().setFilterRemindPercent5Time(currentDid, 0);
				}
				// 通知栏提示已经赋值后，就不需要重复检测清洁时间了。
				if (level == -1) {
					// Each device scanned while no level is chosen has its clean_flag stored, so
					// only an increase over the stored value triggers level 11. Devices scanned
					// after a choice keep their old stored flag.
					int cleanFlag = json.optInt("clean_flag", -1);
					if (cleanFlag != -1) {
						int savedFlag = PushPreferences.getInstance().getFilterCleanFlag(currentDid);
						PushPreferences.getInstance().setFilterCleanFlag(currentDid, cleanFlag);
						Logger.debug("filter", "cleanFlag: " + cleanFlag
								+ " saveFlag: " + savedFlag + " "
								+ (cleanFlag > savedFlag));
						if (cleanFlag > savedFlag) {
							level = 11;
							did = currentDid;
						}
					} else {
						Logger.info("filter",
								"filter 信息： cleanFlag == -1");
					}
				}
			}

			// An empty array, or no qualifying device, leaves level at -1.
			if (level == -1 || TextUtils.isEmpty(did)) {
				LbapReporter.reportPushException("", 2, result, "did is empty");
				return;
			}
			Logger.info("filter", getClass().getSimpleName()
					+ " 获取到数据 弹出通知栏 Did: " + did + " type: " + level);
			String notificationTitle;
			String notificationMessage;
			String messageButton;
			if (level == 8) {
				notificationTitle = context
						.getString(R.string.notification_filter_remind_title_0);
				notificationMessage = context
						.getString(R.string.notification_filter_remind_content_0);
				messageButton = context
						.getString(R.string.notification_filter_remind_button_0);
				// The time is stored per did, so each device keeps its own reminder window.
				PushPreferences.getInstance().setFilterRemindPercent0Time(did, currentTime);
			} else if (level == 9) {
				notificationTitle = context
						.getString(R.string.notification_filter_remind_title_5);
				notificationMessage = context.getString(
						R.string.notification_filter_remind_content_5,
						filterPercent);
				messageButton = context
						.getString(R.string.notification_filter_remind_button_5);
				PushPreferences.getInstance().setFilterRemindPercent5Time(did, currentTime);
			} else {
				notificationTitle = context
						.getString(R.string.notification_filter_clean_title);
				notificationMessage = context
						.getString(R.string.notification_filter_clean_content);
				messageButton = context
						.getString(R.string.notification_filter_clean_button);
			}

			int id = 4; // 滤芯通知 id
			Intent intent = buildClickIntent(level, did);
			PendingIntent clickPendingIntent = PendingIntent.getBroadcast(
					context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = buildNotification(
					buildRemoteViews(0, R.drawable.notification_mark,
							notificationTitle, notificationMessage,
							messageButton), clickPendingIntent);
			notificationManager.notify(id, notification);
			LbapReporter.reportNotificationCounts("sh", level, 0, 0);
		} catch (JSONException e) {
			Logger.error("NotificationControl",
					"sendFilterInvalidNotification exception", e);
			LbapReporter
					.reportPushException("", 2, result,
							Logger.getStackTraceString(e));
		}
	}

	/**
	 * Auto-cancels on tap, uses the default sound, vibration and lights, and shows the custom
	 * view. The builder takes the AppHolder context, while the ticker text comes from
	 * this.context. getNotification is the older name of build on NotificationCompat.Builder.
	 */
	private Notification buildNotification(RemoteViews remoteViews,
			PendingIntent clickPendingIntent) {
		Notification notification = new NotificationCompat.Builder(AppHolder
				.getInstance().getContext())
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.small_icon)
				.setDefaults(Notification.DEFAULT_ALL)
				.setTicker(context.getString(R.string.app_name))
				.setContent(remoteViews).setContentIntent(clickPendingIntent).getNotification();
		notification.contentView = remoteViews;
		return notification;
	}

	private RemoteViews buildRemoteViews(int bgResource, int subscriptResource,
			String title, String content, String button) {
		int layoutId = R.layout.notification_layout;
		// MIUI devices get their own layouts, with V6 handled separately. All three layouts must
		// contain the view ids set below.
		if (MiuiDetector.isMiui()) {
			if (MiuiDetector.isMiuiV6()) {
				layoutId = R.layout.notification_layout_miv6;
			} else {
				layoutId = R.layout.notification_layout_mi;
			}
		}
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				layoutId);
		remoteViews.setTextViewText(R.id.notification_title, title);
		remoteViews.setTextViewText(R.id.notification_content,
				Html.fromHtml(content));

		if (bgResource == 0) {
			bgResource = R.drawable.ic_default_jt;
		}
		remoteViews.setImageViewResource(R.id.notification_icon, bgResource);
		// An absent subscript is made INVISIBLE and keeps its space, whereas an absent button is
		// made GONE and frees its space.
		if (subscriptResource == 0) {
			remoteViews.setInt(R.id.notification_icon_subscript,
					"setVisibility", View.INVISIBLE);
		} else {
			remoteViews.setInt(R.id.notification_icon_subscript,
					"setVisibility", View.VISIBLE);
			remoteViews.setImageViewResource(R.id.notification_icon_subscript,
					subscriptResource);
		}
		if (TextUtils.isEmpty(button)) {
			remoteViews.setInt(R.id.notification_button, "setVisibility",
					View.GONE);
		} else {
			remoteViews.setInt(R.id.notification_button, "setVisibility",
					View.VISIBLE);
			remoteViews.setTextViewText(R.id.notification_button, button);
			remoteViews.setInt(R.id.notification_button, "setBackgroundResource", 
					R.drawable.notification_btn_bg_one);
		}
		return remoteViews;
	}

	/**
	 * Uses an explicit action limited to this package. extra must match type: one String for 5, 8,
	 * 9 and 11, and two Integers for 6 and 7; other types carry only INTENT_NOTIFICATION_TYPE. A
	 * wrong type throws ClassCastException, and a missing entry throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Intent buildClickIntent(int type, Object... extra) {
		Intent intent = new Intent("com.galbemex.action.notification.click");
		// 限定广播只发给本应用
		intent.setPackage(context.getPackageName());
		intent.putExtra("INTENT_NOTIFICATION_TYPE", type);
		switch (type) {
		case 5:
			// type rank.
			String jsonString = (String) extra[0];
			intent.putExtra("INTENT_RANK_INFO", jsonString);
			break;
		case 6:
		case 7:
			// type sleep report.
			int pm = (Integer) extra[0];
			int remindId = (Integer) extra[1];
			intent.putExtra("INTENT_PM", pm);
			intent.putExtra("INTENT_CONTENT_ID", remindId);
			break;
		case 8:
		case 9:
		case 11:
			// type filter.
			String did = (String) extra[0];
			intent.putExtra("INTENT_DID", did);
			break;
		}
		return intent;
	}

}
