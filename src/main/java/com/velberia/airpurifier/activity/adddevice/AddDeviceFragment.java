/*
 * Shows known devices as inflated rows, plus a button that opens the add-device screen. The list
 * can arrive before or after the view exists: setDevices stores it and redraws only once
 * onCreateView has set viewReady, and onCreateView draws whatever was stored. deviceViews maps
 * each device MAC to its row, so a redraw reuses rows, removes rows of vanished devices and adds
 * rows only for new ones.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.device.Device;
import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.velberia.airpurifier.stats.LbapReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddDeviceFragment extends RoomFragment implements View.OnClickListener {
	Context context;

	private View rootView;
	private LinearLayout deviceListLayout;
	private LinearLayout deviceList;
	private TextView deviceNameView;
	private Button deviceButton;
	private ImageView airPurifyImage;
	private Button offlineButton;

	private List devices;
	private boolean viewReady;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		rootView = inflater.inflate(R.layout.view_add_new_device, null);
		initViews();

		// Set before the first draw so that later setDevices calls redraw at once; onDestroyView
		// clears it to keep those calls away from a dead view.
		viewReady = true;

		refreshDeviceList();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewReady = false;
	}

	private void initViews() {
		deviceListLayout = (LinearLayout) rootView.findViewById(R.id.local_devices_list_layout);
		deviceList = (LinearLayout) rootView
				.findViewById(R.id.local_devices_list);
		airPurifyImage = (ImageView) rootView.findViewById(R.id.air_purify);

		// A fresh map is made each time the view is created, so rows from an earlier view are
		// never reused.
		deviceViews = new HashMap();

		offlineButton = (Button) rootView.findViewById(R.id.device_btn);
		offlineButton.setOnClickListener(this);
	}

	public void setDevices(List devices) {
		this.devices = devices;
		if (viewReady) {
			refreshDeviceList();
		}
	}

	private void refreshDeviceList() {
		// A null or empty list only hides the section; rows and map entries are left as they are.
		if ((devices == null) || (devices.size() == 0)) {
			deviceListLayout.setVisibility(View.GONE);
			return;
		}

		deviceListLayout.setVisibility(View.VISIBLE);
		// Working copy of the devices. Matched entries are removed from it, so what remains
		// afterwards is only the devices that still need a row. Example: with rows for A and B and
		// devices B and C, B's name is updated, A's row is removed, and only C gets a new row.
		List removes = new ArrayList(devices);

		// reuse existing rows for known devices, drop rows of vanished ones
		if (deviceViews != null) {
			List defaultDevices = removes;
			Map deviceViewMap = deviceViews;
			List<String> deviceViewList = new ArrayList<String>();

			for (Iterator localIterator1 = deviceViewMap.keySet().iterator(); localIterator1
					.hasNext();) {
				String deviceMac = (String) localIterator1.next();
				View descView = (View) deviceViewMap.get(deviceMac);

				boolean find = false;

				for (int j = defaultDevices.size() - 1; j >= 0; j--) {
					Device currentDevice = (Device) defaultDevices.get(j);
					if (deviceMac.equals(currentDevice.getMac())) {
						find = true;

						TextView textView = (TextView) descView.findViewById(R.id.local_device_name);
						textView.setText(currentDevice.getName());
						defaultDevices.remove(j);

						break;
					}
				}

				if (!find) {
					deviceViewList.add(deviceMac);
					deviceList.removeView(descView);
				}
			}

			// Map entries are dropped after the key iteration ends, since removing them during it
			// would break the iterator.
			for (String mac : deviceViewList) {
				deviceViewMap.remove(mac);
			}
		}

		for (Iterator localIterator2 = removes.iterator(); localIterator2
				.hasNext();) {
			Device currentDevice = (Device) localIterator2.next();
			addDeviceView(currentDevice);
		}
	}

	private Map deviceViews;

	private void addDeviceView(Device device) {
		View deviceView = LayoutInflater.from(context).inflate(
				R.layout.local_device_item, null);
		deviceNameView = (TextView) deviceView.findViewById(R.id.local_device_name);
		deviceButton = (Button) deviceView.findViewById(R.id.local_device_btn);
		deviceNameView.setText(device.getName());
		deviceButton.setOnClickListener(new DeviceClickListener(this,
				device));

		deviceList.addView(deviceView);

		// Keyed by MAC, which is what the next refresh matches against.
		deviceViews.put(device.getMac(), deviceView);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.device_btn: {
				context.startActivity(new Intent(context,
						ActivityAddDevice.class));
				LbapReporter.reportUiClick(40);
				int runCount= AppPrefs.getInstance().getInt("add_new_device_runcounts");
				AppPrefs.getInstance().putInt("add_new_device_runcounts",runCount+1);
				break;
			}
			default: {break;}
		}
	}
}
