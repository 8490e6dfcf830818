/*
 * Timer task that resets DebugTapListener's tap count to 0; it runs on the Timer's own background
 * thread.
 */
package com.velberia.airpurifier.activity;

import java.util.TimerTask;

class ResetTapCountTask extends TimerTask {
	@Override
	public void run() {
		parent.activity.mode = 0;
	}

	final DebugTapListener parent;
	
	ResetTapCountTask(DebugTapListener listener) {
		super();
		parent = listener;
	}
	
}
