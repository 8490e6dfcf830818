/*
 * Handles the rank HTTP response. For a non-empty body it records the fetch time, parses a JSON
 * array, starts AirPurifierService with command 1 and reads rank_info from the first element. If
 * the screen is unlocked it shows a rank notification at once; otherwise it saves the text and
 * asks pushHelper to schedule it. Failures are logged and reported.
 */
package com.velberia.airpurifier.service.push;

import android.content.Intent;
import android.text.TextUtils;

import com.cm.base.log.Logger;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.stats.LbapReporter;
import com.xxx.framework.http.HttpCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RankResultCallback implements HttpCallback {

	final PushService service;

	RankResultCallback(PushService pushService) {
		this.service = pushService;
	}

	@Override
	public void onSuccess(String data) {
		Logger.info("rank", this.getClass().getSimpleName() + "lgy_rank 获取信息成功");
		// An empty body means the data is still being computed, and the fetch time is left
		// unchanged.
		if (TextUtils.isEmpty(data)) {
			Logger.info("rank", this.getClass().getSimpleName() + " 数据正在计算中");
			return;
		}
		// 设置上次更新时间
		PushPreferences.getInstance().setRankMessageTime(System.currentTimeMillis());
		JSONArray jsonArray;
		String bestRankInfo;
		try {
			jsonArray = new JSONArray(data);
			// An empty array returns before the service is started.
			if (jsonArray.length() == 0) {
				Logger.info("rank", this.getClass().getSimpleName() + "jsonArray = 0 无绑定 不可能出现");
				return;
			}
			Intent intent = new Intent(service, AirPurifierService.class);
			intent.putExtra("INTENT_COMMAND", 1);
			service.startService(intent);
			JSONObject mJsonObject = jsonArray.getJSONObject(0);
			// optString gives an empty string when rank_info is missing, and the check below
			// handles that.
			bestRankInfo = mJsonObject.optString("rank_info");
		} catch (JSONException e) {
			Logger.exception("rank", this.getClass().getSimpleName() + "数据解析错误", e);
			// Parse failures report the raw body together with the stack trace.
			LbapReporter.reportPushException("", 3, data, Logger.getStackTraceString(e));
			return;
		}
		if (TextUtils.isEmpty(bestRankInfo)) {
			Logger.info("rank",this.getClass().getSimpleName() + "bestRankInfo == null 昨晚无数据");
			return;
		}

		// Reported only when there is rank text; onError makes the same call with 0 in the fourth
		// argument.
		LbapReporter.reportNotificationFull("", 5, 0, 1, 0);
		// 解锁状态 直接弹消息 锁屏状态 保存信息
		if (!service.keyguardManager.inKeyguardRestrictedInputMode()) {
			service.notifier.showRankNotification(bestRankInfo);
			Logger.info("rank", this.getClass().getSimpleName() +"当前为解锁状态 直接弹出");
		} else {
			// While locked the text is saved rather than shown, and the scheduled task reads it
			// later.
			PushPreferences.getInstance().setRankMessage(bestRankInfo);
			service.pushHelper.scheduleRankInformation();
			Logger.info("rank", this.getClass().getSimpleName() +"当前为锁屏状态 保存信息");
		}
	}

	@Override
	public void onError(int code, String msg) {
		Logger.info("rank", this.getClass().getSimpleName() + "获取Rank信息失败 " + msg);
		LbapReporter.reportNotificationFull("", 5, 0, 0, 0);
		LbapReporter.reportPushException("", 3, "", String.format("TaskGetRankInfo, errorCode: %d\n%s", code, msg));
	}
}
