/*
 * Opens the debug screen after five taps, counted in activity.mode, passing the account value and
 * the device description. The first tap starts a timer that resets the count two seconds later.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.view.View;

import java.util.Timer;

import com.galbemex.device.AppPrefs;

class DebugTapListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// For example, taps at 0, 0.4, 0.8, 1.2 and 1.6 s reach mode 5 and open ActivityDebug; a
		// fifth tap after 2 s starts a new count.
		if (activity.mode == 0) {
			if (timer != null) {
				timer.cancel();
			}
			
			timer = new Timer();
			timer.schedule(new ResetTapCountTask(this), 2000L);
		}
		
		activity.mode++;
		
		if (activity.mode >= 5) {
			// 重置标志位
			activity.mode = 0;
			timer.cancel();
			// 跳转到调试页面
			Intent intent = new Intent(activity, ActivityDebug.class);
			intent.putExtra("UID", AppPrefs.getInstance().getString("accountPassport", "unknow"));
			intent.putExtra("Device", activity.device.toString());
			activity.startActivity(intent);
		}
	}

	private Timer timer;
	
	final ActivityMoreSetting activity;
	
	DebugTapListener(ActivityMoreSetting setting) {
		activity = setting;
	}
}
