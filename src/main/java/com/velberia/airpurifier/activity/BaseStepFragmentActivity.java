/*
 * Runs a multi-step flow in which each step is a fragment shown in one container. Subclasses build
 * the chain with setFirstStep and then addNextStep, may call setMaxSteps, and then call start; the
 * indicator is only built if setMaxSteps comes before start. Moving forward or back finds the node
 * that holds the given fragment and shows its neighbour. Going back from the first step finishes
 * the activity. Each shown step, and each back or home key press, passes the current step index
 * and a status code to LbapReporter, together with values read from the intent in onCreate.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cm.base.log.Logger;
import com.galbemex.R;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.activity.adddevice.StepFragment;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

/**
 * 使用Fragment来实现Step的管理,用于实现多步骤的操作流程
 */

public abstract class BaseStepFragmentActivity extends FragmentActivity {

	private static final String TAG = BaseStepFragmentActivity.class
			.getSimpleName();
	/**
	 * Ends of the doubly linked chain of steps; lastStep is where addNextStep attaches the next
	 * node.
	 */
	private StepNode firstStep;
	private StepNode lastStep;
	private StepNode currentStep;
	private int containerId = -1;
	private boolean stepsVisible;
	/**
	 * Counts the nodes created so far, so it also equals the last node's index; showStep relies on
	 * this to hide the indicator on the final step.
	 */
	private int stepCount;
	private int maxSteps;
	ShowStepsViewGroup stepsView;
	private int startTime;
	private int source;
	private int timeLeftPercent;
	/**
	 * Static, so it counts every creation of any subclass in the process, not just this activity's
	 * instances.
	 */
	private static int sessionCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentExtras();
		// The value is used as a view id, both for findViewById and as the fragment transaction
		// target.
		containerId = getLayoutId();
	}

	abstract protected int getLayoutId();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Status 4 is reported before the step changes, so it carries the index of the step
			// being left.
			reportStep(4);
			goToPreviousStep(currentStep.page);
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			reportStep(4);
		}
		return false;
	}

	public BaseStepFragmentActivity setFirstStep(StepFragment step) {
		if (step == null) {
			throw new NullPointerException("step cannot be null");
		}
		StepNode stepNode = new StepNode(this);
		stepNode.page = step;
		firstStep = stepNode;
		lastStep = firstStep;
		// The first node gets index 1 when nothing was added before; three steps get 1, 2 and 3.
		stepNode.index = ++stepCount;
		return this;
	}

	public BaseStepFragmentActivity addNextStep(StepFragment step) {
		if (lastStep == null) {
			throw new NullPointerException(
					"you should set first step before going to next");
		}
		if (step == null) {
			throw new NullPointerException("step cannot be null");
		}
		StepNode stepNode = new StepNode(this);
		stepNode.page = step;
		lastStep.next = stepNode;
		stepNode.previous = lastStep;
		lastStep = stepNode;
		stepNode.index = ++stepCount;
		return this;
	}

	public void setMaxSteps(int maxSteps) {
		this.maxSteps = maxSteps;
		stepsVisible = true;
	}

	public void goToNextStep(StepFragment step) {
		StepNode stepNode = findStep(step);
		if (stepNode.next != null) {
			Logger.log(TAG, "----goto next step");
			showStep(stepNode.next);
		}
	}

	public void goToPreviousStep(StepFragment step) {
		StepNode stepNode = findStep(step);
		if (stepNode.previous != null) {
			showStep(stepNode.previous);
		} else {
			finish();
		}
	}

	protected void start() {
		if (firstStep == null) {
			throw new NullPointerException(
					"you should set first step before walking");
		}
		setupStepsView();
		showStep(firstStep);
	}

	private void showStep(StepNode step) {
		currentStep = step;
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Tags are per index, for example "fragment_step2", and replace removes the fragment that
		// was showing.
		String tag = "fragment_step" + step.index;
		Logger.log("BaseStepFragmentActivity", "----tag = %s", tag);
		transaction.replace(containerId, step.page, tag);
		transaction.commit();
		if (stepsVisible) {
			// With three steps, the indicator is shown for indexes 1 and 2 and hidden on 3.
			if (step.index < stepCount) {
				stepsView.setVisibility(View.VISIBLE);
				updateStepsView(step);
			} else {
				stepsView.setVisibility(View.GONE);
			}
		}
		reportStep(1);
	}

	private void updateStepsView(StepNode step) {
		if (stepsView != null) {
			stepsView.updateSteps(step.index);
		}
	}

	/**
	 * Matches by reference and stops at the first node without a page; returns null if no node
	 * holds the fragment.
	 */
	private StepNode findStep(StepFragment step) {
		StepNode node = firstStep;
		while (node != null && node.page != null) {
			if (node.page == step) {
				return node;
			}
			node = node.next;
		}
		return null;
	}

	private void setupStepsView() {
		if (stepsVisible == true) {
			stepsView = new ShowStepsViewGroup(this);
			stepsView.setMax(maxSteps);
			stepsView.setGravity(Gravity.CENTER);
			stepsView.setPadding(10, 70, 10, 15);
			ViewGroup container = (ViewGroup) findViewById(containerId);
			container.addView(stepsView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			FrameLayout fragmentContainer = new FrameLayout(this);
			// Fragments then go into this new frame, which has an id of its own. Without
			// the steps view, fragments go
			// straight into the container.
			fragmentContainer.setId(containerId = R.id.step_fragment_frame);
			container.addView(fragmentContainer);

			// The listener gets the new frame so it can adjust it on layout passes of the
			// container.
			container.getViewTreeObserver().addOnGlobalLayoutListener(
					new StepPaddingLayoutListener(this, fragmentContainer));
		}
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		// Defaults are 2 for the source and -1 for the percent when the extras are absent.
		source = intent.getIntExtra("source", 2);
		timeLeftPercent = intent.getIntExtra("time_left_percent", -1);
		// Seconds since the epoch, narrowed to int.
		startTime = (int) (System.currentTimeMillis() / 1000);
		sessionCount++;
	}

	/**
	 * 报送打点数据和内部计数数据
	 * 
	 * @param status
	 */
	public void reportStep(int status) {
		// Needs a current device and a step already shown by start, since both are dereferenced
		// here.
		final String did = DeviceManager.getCurrentDevice().getMac();
		int step = currentStep.index;
		LbapReporter.reportCleanFilter(source, step, status, did,
				timeLeftPercent, startTime, 0, sessionCount);
	}
}
