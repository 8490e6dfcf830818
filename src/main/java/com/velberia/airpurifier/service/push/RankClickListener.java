/*
 * Handles a click on the rank float window. It reports the click, cancels rank notification 2 and
 * sends the notification's click intent through LocalBroadcastManager, which reaches only
 * receivers registered there in this process.
 */
package com.velberia.airpurifier.service.push;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.cm.base.log.Logger;
import com.velberia.airpurifier.stats.LbapReporter;

class RankClickListener implements View.OnClickListener {
	final PushNotifier notificationHelper;
	final Intent intent;

	RankClickListener(PushNotifier notificationHelper, Intent intent) {
		this.notificationHelper = notificationHelper;
		this.intent = intent;
	}

	@Override
	public void onClick(View view) {
		// 5: 排行通知类型
		LbapReporter.reportNotificationCounts("fc",
				5, 0, 0);
		// 2: 排行通知 id
		notificationHelper.cancelNotification(2);
		LocalBroadcastManager.getInstance(notificationHelper.context).sendBroadcast(intent);
		Logger.warn("rank",
				getClass().getSimpleName() + "悬浮窗点击");
	}
}
