/*
 * Click handler for a step's back button. It requests the previous step first, then runs the
 * fragment's onPrevClicked hook.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.View;

class StepPrevClickListener implements View.OnClickListener {
	final StepFragment fragment;

	StepPrevClickListener(StepFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.prevStep();
		this.fragment.onPrevClicked();
	}
}
