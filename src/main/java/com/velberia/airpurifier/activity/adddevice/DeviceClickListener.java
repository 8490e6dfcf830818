package com.velberia.airpurifier.activity.adddevice;

import android.content.Intent;
import android.view.View;

import com.galbemex.device.Device;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.activity.ActivityAddDevice;

/**
 * Button of one locally found device row on the add-device page. The device becomes current and
 * the add-device screen opens on its set-password step, as for an unauthorised device elsewhere.
 */
class DeviceClickListener implements View.OnClickListener {
	final AddDeviceFragment fragment;
	final Device device;

	DeviceClickListener(AddDeviceFragment fragment, Device device) {
		this.fragment = fragment;
		this.device = device;
	}

	@Override
	public void onClick(View v) {
		DeviceManager.setCurrentDevice(device);
		Intent intent = new Intent(fragment.context, ActivityAddDevice.class);
		intent.putExtra("AddDeviceUnAuth", true);
		fragment.context.startActivity(intent);
	}
}
