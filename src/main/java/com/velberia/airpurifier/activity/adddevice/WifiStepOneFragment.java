/*
 * First Wi-Fi step of the add-device flow. Each resume calls onReady on the step listener; the
 * next button reports onRestoreState(null) and the return area reports onSaveState(null).
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.R;

public class WifiStepOneFragment extends BaseFragment implements View.OnClickListener {

	private int titleRes;
	private Button mButtonNext;
	private ReadyStateListener stepListener;
	private TextView titleView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_device_step_2_1, container, false);

		mButtonNext = (Button) view.findViewById(R.id.btnAddStep2);
		mButtonNext.setOnClickListener(this);

		view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

		bindViews(view);

		return view;
	}

	/**
	 * Only read when the view is built, so set it before onCreateView; later calls leave the title
	 * unchanged.
	 */
	public void setTitleRes(int res){
		this.titleRes = res;
	}

	private void bindViews(View view) {
		titleView = (TextView) view.findViewById(R.id.textViewNavigationTitle);
		titleView.setText(titleRes);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so returning to this step, for example after Back, signals ready
		// again.
		if (stepListener != null) {
			stepListener.onReady();
		}
	}

	public void setStepListener(ReadyStateListener listener) {
        this.stepListener = listener;
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAddStep2) {
			if (null != stepListener) {
				stepListener.onRestoreState(null);
			}
		} else if ((v.getId() == R.id.FrameLayoutReturn)) {
			stepListener.onSaveState(null);
		}
	}
}
