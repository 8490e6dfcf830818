package com.velberia.airpurifier.activity;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for the filter screen's help button: the label darkens while a finger is down and
 * comes back on lift or cancel. The touch is not consumed, so the click still arrives.
 */
class FilterHelpTouchListener implements View.OnTouchListener {
    final ActivityFilterScreen activity;

    FilterHelpTouchListener(ActivityFilterScreen activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.filterHelpText.setTextColor(Color.parseColor("#2A6AD0"));
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            activity.filterHelpText.setTextColor(Color.parseColor("#3D8BFF"));
        }
        return false;
    }
}
