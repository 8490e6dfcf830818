package com.velberia.airpurifier.activity;

import android.view.View;

import com.galbemex.device.FilterMode;

/**
 * The filter screen's reset dialog, Reset: the device's filter is reset in its current mode, the
 * way the filter-change complete page does when no new type was chosen (a washable filter does
 * not start the sync). The screen redraws when the device reports back.
 */
class ResetConfirmClickListener implements View.OnClickListener {
    final ActivityFilterScreen activity;

    ResetConfirmClickListener(ActivityFilterScreen activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FilterMode mode = activity.filterDevice.getMode();
        activity.filterDevice.resetFilter(mode, !FilterMode.WASHABLE.equals(mode));
    }
}
