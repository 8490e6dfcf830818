/*
 * A TimerTask that, when its timer fires, starts the spec's daemon through the spec's starter.
 */
package com.velberia.airpurifier.service.daemon;

import android.util.Log;

import java.util.TimerTask;

class DelayedStartTask extends TimerTask {

	final DaemonSpec spec;

	DelayedStartTask(DaemonSpec spec) {
		this.spec = spec;
	}

	@Override
	public void run() {
		// Exceptions are logged and swallowed, so they never escape run() to end the Timer thread.
		try {
			this.spec.starter.start(this.spec.path, this.spec.name,
					this.spec.listener);

		} catch (Exception e) {
			Log.e("DaemonUtil", "start daemon failed when delay", e);
		}
	}
}
