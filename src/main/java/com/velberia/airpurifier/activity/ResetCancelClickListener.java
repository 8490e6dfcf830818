package com.velberia.airpurifier.activity;

import android.view.View;

/**
 * The filter screen's reset dialog, Cancel: the dialog closes and the filter is left as it is.
 */
class ResetCancelClickListener implements View.OnClickListener {
    final ActivityFilterScreen activity;

    ResetCancelClickListener(ActivityFilterScreen activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
