/*
 * Click handler for a step's next button. It requests the next step first, then runs the
 * fragment's onNextClicked hook.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.View;

class StepNextClickListener implements View.OnClickListener {
	final StepFragment fragment;

	StepNextClickListener(StepFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.nextStep();
		this.fragment.onNextClicked();
	}
}
