/*
 * HTTP callback for the sleep reminder: a success records the last sleep reminder time, and a
 * non-empty body is shown as a sleep report notification. Errors are logged and reported.
 */
package com.velberia.airpurifier.service.push;

import android.text.TextUtils;

import com.cm.base.log.Logger;
import com.velberia.airpurifier.stats.LbapReporter;
import com.xxx.framework.http.HttpCallback;

class SleepRemindCallback implements HttpCallback {

	final PushService service;

	SleepRemindCallback(PushService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(String data) {
		// 设置上次更新时间
		PushPreferences.getInstance().setSleepRemindTime(System.currentTimeMillis());
		if (!TextUtils.isEmpty(data)) {
			service.notifier.showSleepReportNotification(data);
		}
	}

	@Override
	public void onError(int code, String msg) {
		Logger.info("sleep", this.getClass().getSimpleName() + "获取Sleep信息失败 " + msg);
		LbapReporter.reportPushException("", 4, "", String.format("TaskGetSleepRemind, errorCode: %d\n%s", code, msg));
	}
}
