/*
 * Finishes at once after an optional report: when for_what is 1 and bartype is present, it reports
 * a notification count tagged "cl" with that bar type and pm25, which is -1 when absent.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velberia.airpurifier.stats.LbapReporter;

public class NullActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int serial = intent.getIntExtra("for_what", -1);
		if (serial == 1) {
			int barType = intent.getIntExtra("bartype", -1);
			int pm25 = intent.getIntExtra("pm25", -1);
			if (barType != -1)
				LbapReporter.reportNotificationCounts("cl", barType, pm25, 0);
		}
		finish();
	}
}
