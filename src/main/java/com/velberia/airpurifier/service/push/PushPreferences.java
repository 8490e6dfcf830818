/*
 * Process-wide holder of push settings in the private SharedPreferences file "push_preference".
 * initInstance must run before getInstance, which otherwise returns null. The double-checked lock
 * on a volatile field creates at most one instance. Generic int, long and string accessors back
 * named helpers: the push key, the rank message and its time, the sleep reminder time and
 * counters, and per-filter reminder times and clean flags keyed by filter id. Writes use apply, so
 * reads see them at once while the disk write finishes in the background.
 */
package com.velberia.airpurifier.service.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {
	private static volatile PushPreferences instance;
	private Context context;
	private SharedPreferences prefs;

	/**
	 * 初始化实例
	 */
	protected static void initInstance(Context context) {
		// The outer check skips the lock once the instance exists, and the inner check stops two
		// racing threads from both building one. Later calls keep the first context.
		if (instance == null) {
			synchronized (PushPreferences.class) {
				if (instance == null) {
					instance = new PushPreferences(context);
				}
			}
		}
	}

	/**
	 * 获取实例
	 */
	protected static PushPreferences getInstance() {
		// Null until initInstance has run; callers such as RankResultCallback use the result
		// without a null check.
		return instance;
	}

	private PushPreferences(Context context) {
		this.context = context;
		// The application context is used so the stored context is not the caller's component.
		this.prefs = this.context.getApplicationContext().getSharedPreferences("push_preference", Context.MODE_PRIVATE);
	}

	/**
	 * 保存整型数值
	 */
	public void saveInt(String key, int value) {
		this.prefs.edit().putInt(key, value).apply();
	}
	
	/**
	 * 获取整型数值
	 */
	public int getInt(String key) {
		// A missing key reads as 0, so an unset flag or counter looks the same as a stored 0.
		return this.prefs.getInt(key, 0);
	}
	
	/**
	 * 保存长整型数值
	 */
	public void saveLong(String key, long value) {
		this.prefs.edit().putLong(key, value).apply();
	}
	
	/**
	 * 获取长整型数值
	 */
	public long getLong(String key) {
		// An unset time reads as 0.
		return this.prefs.getLong(key, 0);
	}
	
	/**
	 * 保存字符串
	 */
	public void saveString(String key, String value) {
		this.prefs.edit().putString(key, value).apply();
	}
	
	/**
	 * 获取字符串
	 */
	public String getString(String key) {
		// A missing key gives null, not an empty string.
		return this.prefs.getString(key, null);
	}
	
	/**
	 * 获取gopushKey
	 */
	public String getGoPushKey() {
		return getString("go_push_key");
	}
	
	/**
	 * 设置gopushKey
	 */
	public void setGoPushKey(String key) {
		saveString("go_push_key", key);
	}
	
	/**
	 * 获取排行信息
	 */
	public String getRankMessage() {
		return getString("rank_message_v2");
	}
	
	/**
	 * 设置排行信息
	 */
	public void setRankMessage(String rankMessage) {
		saveString("rank_message_v2", rankMessage);
	}
	
	/**
	 * 获取排行信息获取时间
	 */
	public long getRankMessageTime() {
		return getLong("rank_message_get_time");
	}
	
	/**
	 * 设置排行信息获取时间
	 */
	public void setRankMessageTime(long time) {
		saveLong("rank_message_get_time", time);
	}
	
	/**
	 * 获取睡眠提醒时间
	 */
	public long getSleepRemindTime() {
		return getLong("sleep_remind_time");
	}
	
	/**
	 * 设置睡眠提醒时间
	 */
	public void setSleepRemindTime(long time) {
		saveLong("sleep_remind_time", time);
	}
	
	/**
	 * 获取滤芯快耗尽提醒时间
	 */
	public long getFilterRemindPercent5Time(String filterId) {
		// Keys are built per filter id; for example, id "A1" uses
		// "filter_remind_percent_5_time_A1", and a null id appends "null".
		return getLong("filter_remind_percent_5_time_" + filterId);
	}
	
	/**
	 * 设置滤芯快耗尽提醒时间
	 */
	public void setFilterRemindPercent5Time(String filterId, long time) {
		saveLong("filter_remind_percent_5_time_" + filterId, time);
	}
	
	/**
	 * 获取滤芯已耗尽提醒时间
	 */
	public long getFilterRemindPercent0Time(String filterId) {
		return getLong("filter_remind_percent_0_time_" + filterId);
	}
	
	/**
	 * 设置滤芯已耗尽提醒时间
	 */
	public void setFilterRemindPercent0Time(String filterId, long time) {
		saveLong("filter_remind_percent_0_time_" + filterId, time);
	}
	
	/**
	 * 获取滤网清洁标志
	 */
	public int getFilterCleanFlag(String filterId) {
		return getInt("filter_clean_flag_" + filterId);
	}
	
	/**
	 * 设置滤网清洁标志
	 */
	public void setFilterCleanFlag(String filterId, int flag) {
		saveInt("filter_clean_flag_" + filterId, flag);
	}
	
	/**
	 * 获取睡眠不及格提醒未点击次数
	 */
	public int getSleepRemindPoorUnclickTimes() {
		return prefs.getInt("sleep_remind_poor_unclick_times", 0);
	}
	
	/**
	 * 记录睡眠不及格提醒未点击次数，传入true时重置为0
	 */
	public void recordSleepRemindPoorUnclick(boolean reset) {
		// With reset false the stored count goes up by one; for example, 2 becomes 3, and an unset
		// count becomes 1.
		if (reset)
			prefs.edit().putInt("sleep_remind_poor_unclick_times", 0).apply();
		else
			prefs.edit().putInt("sleep_remind_poor_unclick_times", 
					getSleepRemindPoorUnclickTimes() + 1).apply();
	}
	
	/**
	 * 获取睡眠不及格提醒文案显示次数
	 */
	public int getSleepRemindPoorContentShow() {
		return prefs.getInt("sleep_remind_poor_content_show", 0);
	}
	
	/**
	 * 自增睡眠不及格提醒文案显示次数
	 */
	public void incrementSleepRemindPoorContentShow() {
		prefs.edit().putInt("sleep_remind_poor_content_show", 
				getSleepRemindPoorContentShow() + 1).apply();
	}
	
	/**
	 * 获取睡眠优秀提醒显示次数
	 */
	public int getSleepRemindExcellentShownTime() {
		return prefs.getInt("sleep_remind_excellent_shown_time", 0);
	}
	
	/**
	 * 自增睡眠优秀提醒显示次数
	 */
	public void incrementSleepRemindExcellentShownTime() {
		prefs.edit().putInt("sleep_remind_excellent_shown_time", 
				getSleepRemindExcellentShownTime() + 1).apply();
	}
}
