/*
 * Runs three seconds after applyFilterChange posts it. If the page view exists, it hides the
 * spinner, shows the success text, and posts FilterCompleteFinishTask to close the activity one
 * second later.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.TextView;

import com.galbemex.R;

class FilterCompleteDelayTask implements Runnable {
    final FilterCompleteFragment fragment;

    FilterCompleteDelayTask(FilterCompleteFragment frag) {
        fragment = frag;
    }

    @Override
    public void run() {
        if (fragment.rootView != null) {
            View progressBar = fragment.rootView.findViewById(R.id.progress);
            TextView stateText = (TextView)fragment.rootView.findViewById(R.id.txt_state);
            progressBar.setVisibility(View.GONE);
            stateText.setText(R.string.colatorium_change_success);
            fragment.rootView.postDelayed(new FilterCompleteFinishTask(this), 1000L);
        }
    }
}
