/*
 * Global-layout listener that, on every layout pass, sets the layout's top padding to the current
 * height of the activity's stepsView, so content starts below it.
 */
package com.velberia.airpurifier.activity;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

class StepPaddingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BaseStepFragmentActivity activity;
    final FrameLayout layout;

    StepPaddingLayoutListener(BaseStepFragmentActivity a
            , FrameLayout l) {
        activity = a;
        layout = l;
    }

    @Override
    public void onGlobalLayout() {
        layout.setPadding(0, activity.stepsView.getHeight(), 0, 0);
    }
}
