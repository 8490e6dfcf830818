/*
 * Passes each tap on the auto-switch list to the fragment's listener. The tapped ScheduleItem is
 * looked up from the fragment's adapter by its position, and taps are dropped when no listener is
 * set.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.View;
import android.widget.AdapterView;

import com.velberia.airpurifier.adapter.ScheduleItem;

class AutoSwitchItemClickListener implements AdapterView.OnItemClickListener {
	final AutoSwitchListFragment fragment;

	AutoSwitchItemClickListener(AutoSwitchListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		ScheduleItem item = (ScheduleItem) this.fragment.adapter.getItem(pos);
		if (this.fragment.listener != null) {
			this.fragment.listener.onItemSelected(item);
		}
	}
}
