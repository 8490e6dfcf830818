/*
 * HTTP callback for the filter request: a non-empty response body goes to the service's notifier
 * as a filter notification, and failures are logged and reported.
 */
package com.velberia.airpurifier.service.push;

import android.text.TextUtils;

import com.cm.base.log.Logger;
import com.velberia.airpurifier.stats.LbapReporter;
import com.xxx.framework.http.HttpCallback;

/** 滤网请求回调 */
class FilterInfoCallback implements HttpCallback {

	final PushService service;

	FilterInfoCallback(PushService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(String data) {
		// A null or empty body shows nothing and only writes a log line.
		if (!TextUtils.isEmpty(data)) {
			service.notifier.showFilterNotification(data);
		} else {
			Logger.info("filter", "data == null");
		}
	}

	@Override
	public void onError(int code, String msg) {
		Logger.info("filter", this.getClass().getSimpleName() + " 获取Filter信息失败 " + msg);
		// The report text joins the code and message; for example, code 500 with msg "x" gives
		// "TaskGetFilterInfo, errorCode: 500\nx".
		LbapReporter.reportPushException("", 2, "", String.format("TaskGetFilterInfo, errorCode: %d\n%s", code, msg));
	}
}
