/*
 * Offline promotion step of the add-device flow. The setup button reports onRestoreState(null) to
 * the wizard listener and the return area reports onSaveState(null); both clicks do nothing while
 * no listener is set.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.R;

public class OfflinePromoFragment extends BaseFragment implements View.OnClickListener {
	private StateListener mWizardListener;
	private Button mButtonSetup;
	private TextView mTextViewTitle;

	private int titleRes;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_device_offline_prmote, container, false);
		bindViews(view);

		return view;
	}

	/**
	 * Read once, when the view is built, so it must be set before onCreateView; later calls don't
	 * change the shown title.
	 */
	public void setTitleRes(int res){
		this.titleRes = res;
	}

	private void bindViews(View view) {
		mTextViewTitle = (TextView) view.findViewById(R.id.textViewNavigationTitle);
		mTextViewTitle.setText(titleRes);

		view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		mButtonSetup = (Button) view.findViewById(R.id.btn2Setup);
		mButtonSetup.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setWizardListener(StateListener listener) {
		mWizardListener = listener;
	}

	@Override
	public void onClick(View v) {
		// These are two independent ifs, but a view has one id, so at most one branch runs.
		if (v.getId() == R.id.btn2Setup) {
			if (mWizardListener != null) {
				mWizardListener.onRestoreState(null);
			}
		}

		if (v.getId() == R.id.FrameLayoutReturn) {
			if (mWizardListener != null) {
				mWizardListener.onSaveState(null);
			}
		}
	}
}
