/*
 * Base page of a step-by-step flow hosted by BaseStepFragmentActivity. A subclass sets a title and
 * image resource before the view is built, and wires its buttons with setNextButton and
 * setPrevButton. A click reports a step value to the activity and asks it to move forward or back.
 * Only after that does it run the onNextClicked or onPrevClicked hook.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.activity.BaseStepFragmentActivity;
import com.velberia.airpurifier.stats.ViewUtils;

public class StepFragment extends Fragment {
	private static final String TAG = StepFragment.class.getSimpleName();

	/**
	 * -1 means unset. Only positive ids are applied, and only in onCreateView, so setting one
	 * after the view is built does not change the shown view.
	 */
	private int titleRes = -1;
	private int imageRes = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_step_base_layout,
				container, false);

		if (titleRes > 0) {
			((TextView) ViewUtils.findView(v, R.id.step_title)).setText(titleRes);
		}
		if (imageRes > 0) {
			((ImageView) ViewUtils.findView(v, R.id.step_image))
					.setImageResource(imageRes);
		}
		return v;
	}

	protected void setTitleRes(int titleRes) {
		this.titleRes = titleRes;
	}

	protected void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	/**
	 * Reports step value 2 to the host, then asks it to advance past this fragment. The host must
	 * be a BaseStepFragmentActivity.
	 */
	void nextStep() {
		((BaseStepFragmentActivity) getActivity())
				.reportStep(2);
		FragmentActivity activity = this.getActivity();
		if (activity instanceof BaseStepFragmentActivity) {
			((BaseStepFragmentActivity) activity).goToNextStep(this);
		} else {
			throw new RuntimeException(
					"BaseStepFragment must belong to BaseStepFragmentActivity");
		}
	}

	/**
	 * Mirrors nextStep: it reports 5 and asks the host to go back from this fragment.
	 */
	void prevStep() {
		((BaseStepFragmentActivity) getActivity())
				.reportStep(5);
		FragmentActivity activity = this.getActivity();
		if (activity instanceof BaseStepFragmentActivity) {
			((BaseStepFragmentActivity) activity).goToPreviousStep(this);
		} else {
			throw new RuntimeException(
					"BaseStepFragment must belong to BaseStepFragmentActivity");
		}
	}

	/**
	 * Empty hooks for subclasses. They run after navigation has already been requested.
	 */
	protected void onNextClicked() {
	}

	protected void onPrevClicked() {
	}

	/**
	 * A null view is ignored, so a layout may leave out either button.
	 */
	protected void setNextButton(View v) {
		if (v != null)
			v.setOnClickListener(new StepNextClickListener(this));
	}

	protected void setPrevButton(View v) {
		if (v != null)
			v.setOnClickListener(new StepPrevClickListener(this));
	}
}
