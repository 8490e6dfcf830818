/*
 * Opened from a notification. When a "bartype" extra is present it reports the bartype and pm25
 * values, then opens the device list with a refresh flag and finishes without showing a layout.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velberia.airpurifier.stats.LbapReporter;

/**
 * 推送点击后的中转页面：汇报统计后打开设备列表
 * 
 * 
 */
public class ActivityPushTemp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		int barType = intent.getIntExtra("bartype", -1);
		// A missing value is reported as -1.
		int pm25 = intent.getIntExtra("pm25", -1);

		// 需要汇报统计
		if (barType != -1) {
			// Nothing is reported when the intent has no "bartype" extra.
			LbapReporter.reportNotificationCounts("cl", barType, pm25, 0);
		}

		Intent startIntent = new Intent(this, ActivityDeviceList.class);

		// 设置刷新标志
		startIntent.putExtra("intent_refresh", true);

		// 打开首页
		startActivity(startIntent);

		// 关闭该Activity
		finish();
	}
}
