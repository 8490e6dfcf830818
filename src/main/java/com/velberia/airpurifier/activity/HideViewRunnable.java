/*
 * Makes the sleep pop text invisible while keeping its layout space; does nothing if that view is
 * null.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

class HideViewRunnable implements Runnable {
	final ActivityDeviceList activity;

	HideViewRunnable(ActivityDeviceList activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.sleepPopText != null) {
			activity.sleepPopText.setVisibility(View.INVISIBLE);
		}
	}

}
