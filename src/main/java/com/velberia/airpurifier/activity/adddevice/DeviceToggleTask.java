package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;

import com.cm.base.app.AppContext;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalBroadcaster;

import java.util.TimerTask;

class DeviceToggleTask extends TimerTask {
	final DeviceFragment fragment;

	DeviceToggleTask(DeviceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Runs on the Timer's own thread. Power state 0 gets cached power 1, and any other state
		// gets 0.
		if (this.fragment.device.getPowerState() == 0) {
			this.fragment.device.setCachedPower(1);
		} else {
			this.fragment.device.setCachedPower(0);
		}
		Bundle data = new Bundle();
		data.putString("did", this.fragment.device.getMac());
		// Code 10003 with this MAC makes DeviceFragment instances for the device refresh their
		// status.
		SignalBroadcaster.send(AppContext.get(), new Signal(
				10003, "DeviceHolder", data));
	}
}
