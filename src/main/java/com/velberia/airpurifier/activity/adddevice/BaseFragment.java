/*
 * Base fragment that logs every lifecycle callback under the BaseFragment_Log tag when DEBUG_LOG
 * is set, then runs the support Fragment's default behaviour. Each override logs before it calls
 * super, so every log line marks entry into the callback. Subclasses use describeFragment and
 * DEBUG_LOG for their own log lines, as RoomFragment does for its room hooks.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cm.config.AppConfig;

public class BaseFragment extends Fragment {
	/**
	 * A static final copy of AppConfig.DEBUG, taken when this class is initialized.
	 */
	protected static final boolean DEBUG_LOG = AppConfig.DEBUG;

	/**
	 * Gives the simple class name plus the hash code, for example DeviceFragment(12345). This lets
	 * two instances of the same class be told apart in the log.
	 */
	protected String describeFragment() {
		return getClass().getSimpleName() + "(" + hashCode() + ")";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (DEBUG_LOG)
			Log.d("BaseFragment_Log", describeFragment() + " | onCreateView ");
		// Returns whatever super builds. A subclass that makes its own view may call this only for
		// the log and ignore the result, as DeviceFragment does.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DEBUG_LOG)
			Log.d("BaseFragment_Log", describeFragment() + " | onCreate ");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		if (DEBUG_LOG)
			Log.d("BaseFragment_Log", describeFragment() + " | onStart ");
		super.onStart();
	}

	@Override
	public void onResume() {
		if (DEBUG_LOG)
			Log.d("BaseFragment_Log", describeFragment() + " | onResume ");
		super.onResume();
	}

	@Override
	public void onPause() {
		if (DEBUG_LOG)
			Log.d("BaseFragment_Log", describeFragment() + " | onPause ");
		super.onPause();
	}

	@Override
	public void onStop() {
		if (DEBUG_LOG)
			Log.d("BaseFragment_Log", describeFragment() + " | onStop ");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (DEBUG_LOG)
			Log.d("BaseFragment_Log", describeFragment() + " | onDestroy ");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (DEBUG_LOG)
			Log.d("BaseFragment_Log", describeFragment() + " | onDestroyView ");
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		if (DEBUG_LOG)
			Log.d("BaseFragment_Log", describeFragment() + " | onAttach ");
		super.onAttach(activity);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		if (DEBUG_LOG)
			Log.d("BaseFragment_Log", describeFragment() + " | onInflate ");
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (DEBUG_LOG)
			Log.d("BaseFragment_Log", describeFragment()
					+ " | onConfigurationChanged ");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDetach() {
		if (DEBUG_LOG)
			Log.d("BaseFragment_Log", describeFragment() + " | onDetach ");
		super.onDetach();
	}
}
