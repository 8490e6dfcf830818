/*
 * Callbacks from AutoSwitchListFragment for its resume and pause and for the tapped schedule.
 */
package com.velberia.airpurifier.activity.adddevice;

import com.velberia.airpurifier.adapter.ScheduleItem;

public abstract interface AutoSwitchListener {
	public abstract void onResume();

	public abstract void onItemSelected(ScheduleItem item);

	public abstract void onPause();
}
