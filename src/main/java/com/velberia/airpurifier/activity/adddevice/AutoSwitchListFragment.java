/*
 * Shows the current device's timed on/off schedules in a list that is filled from a server reply.
 * Each onResume hides the empty view, shows a progress dialog and posts a GetSwitchInfoTask for
 * the account uid and the current device's MAC. The reply comes back as a signal with code 10023.
 * It is parsed into sorted ScheduleItems, put into the adapter and saved as shared data. Code
 * 10026 shows the progress dialog again, and a successful 10025 reply starts a new fetch. Resume,
 * pause and item taps go to an optional AutoSwitchListener.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galbemex.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.adapter.AutoSwitchAdapter;
import com.velberia.airpurifier.adapter.ScheduleItem;
import com.velberia.airpurifier.api.device.GetSwitchInfoTask;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.velberia.airpurifier.service.AirPurifierService;
import com.galbemex.device.DeviceManager;
import com.xxx.framework.AppForegroundChecker;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalListener;
import com.xxx.framework.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoSwitchListFragment extends BaseFragment implements
		SignalListener {
	private ProgressDialog progressDialog;
	private ListView listView;
	private View emptyView;
	/**
	 * Package-private so AutoSwitchItemClickListener can read the tapped item. It is created in
	 * initList, so it stays null until onCreateView has run.
	 */
	AutoSwitchAdapter adapter;
	/**
	 * Optional. While it is null, resume, pause and tap callbacks go nowhere.
	 */
	AutoSwitchListener listener;

	public void setListener(AutoSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflator.inflate(R.layout.fragment_auto_switch_list,
				container, false);
		this.initList(view);
		return view;
	}

	/**
	 * The adapter starts empty. Rows appear only when a successful 10023 reply replaces its items.
	 */
	private void initList(View view) {
		listView = ((ListView) view.findViewById(R.id.listAutoSwtichSetup));
		emptyView = view.findViewById(R.id.no_auto_switch);
		List items = new ArrayList();
		adapter = new AutoSwitchAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AutoSwitchItemClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listener != null) {
			listener.onResume();
		}
		// Hidden while loading so the empty state does not show under the progress dialog. The
		// reply handler sets it again.
		emptyView.setVisibility(View.GONE);
		showProgress();
		// DeviceManager.getCurrentDevice() must return a device here, because its MAC is read
		// directly.
		AirPurifierService.onEvent(new GetSwitchInfoTask(getActivity(),
				CloudAccountModel.getInstance().getUid(),
				DeviceManager.getCurrentDevice().getMac()));
	}

	@Override
	public void onPause() {
		super.onPause();
		if (listener != null) {
			listener.onPause();
		}
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Signals reach onSignalReceived through AppForegroundChecker.instance. This registration
		// is paired with removeListener in onDetach.
		AppForegroundChecker.instance.addListener(this);
	}

	@Override
	public void onDetach() {
		AppForegroundChecker.instance.removeListener(this);
		super.onDetach();
	}

	@Override
	public void onSignalReceived(Signal signal) {
		// When ret is 0, data holds one JSON string per schedule with id, did, status, hour and
		// weekday fields.
		if (signal.getCode() == 10023) {
			Bundle b = signal.getExtras();
			if (b.getInt("ret") == 0) {
				String[] sets = b.getStringArray("data");
				List setups = new ArrayList();
				for (int i = 0; i < sets.length; ++i) {
					// If one entry is malformed, only that entry is skipped and the rest of the
					// list still shows.
					try {
						JSONObject item = new JSONObject(sets[i]);
						setups.add(new ScheduleItem(item.getInt("id"), item
								.getString("did"), item.getString("status"),
								item.getString("hour"), item
										.getString("weekday")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Uses the natural order of ScheduleItem, so the list order comes from its
				// compareTo.
				Collections.sort(setups);
				adapter.setItems(setups);
				// The sorted list is also stored in app shared data under the key
				// currentAutoSwitchSetup.
				AirPurifierApp.putSharedData("currentAutoSwitchSetup", setups);
				if (setups.isEmpty())
					emptyView.setVisibility(View.VISIBLE);
				else
					emptyView.setVisibility(View.GONE);
				hideProgress();
			} else {
				emptyView.setVisibility(View.VISIBLE);
				hideProgress();
				ToastHelper.INSTANCE.makeText(getActivity(), "获取服务器定时开关信息失败",
						1).showOrCancel();
			}
		}
		if (signal.getCode() == 10026) {
			showProgress();
		}
		// On success the list is fetched again instead of being edited in place. The progress
		// dialog stays up until the resulting 10023 reply hides it.
		if (signal.getCode() == 10025) {
			Bundle b = signal.getExtras();
			if (b.getInt("ret") == 0) {
				AirPurifierService.onEvent(new GetSwitchInfoTask(getActivity(),
						CloudAccountModel.getInstance().getUid(),
						DeviceManager.getCurrentDevice().getMac()));
			} else {
				hideProgress();
				ToastHelper.INSTANCE.makeText(getActivity(), "删除失败",
						1).showOrCancel();
			}
		}
	}

	/**
	 * Dismisses only while the host activity exists and is not finishing. If dismiss throws, the
	 * reference is dropped so that showProgress builds a new dialog next time.
	 */
	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			if (getActivity() != null && !getActivity().isFinishing())
				try {
					progressDialog.dismiss();
				} catch (final Exception e) {
					progressDialog = null;
				}
		}
	}

	/**
	 * Keeps one dialog: the first call creates it, and later calls show it again. Back can cancel
	 * it, but a touch outside cannot. getActivity() must be non-null.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), "",
					getActivity().getResources().getString(
							R.string.msg_progress_dialog), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
		} else
			progressDialog.show();
	}
}
