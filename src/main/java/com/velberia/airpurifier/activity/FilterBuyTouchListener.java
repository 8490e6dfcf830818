package com.velberia.airpurifier.activity;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for the filter screen's buy button: while a finger is down the label turns the
 * pressed blue and the cart fades; lifting or cancelling restores them. The touch is not consumed,
 * so the click still arrives.
 */
class FilterBuyTouchListener implements View.OnTouchListener {
    final ActivityFilterScreen activity;

    FilterBuyTouchListener(ActivityFilterScreen activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.buyFilterText.setTextColor(Color.parseColor("#2A6AD0"));
            activity.buyChart.setAlpha(0.5f);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            activity.buyFilterText.setTextColor(Color.parseColor("#3D8BFF"));
            activity.buyChart.setAlpha(1f);
        }
        return false;
    }
}
