package com.velberia.airpurifier.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class DeviceDetailTouchListener implements android.view.View.OnTouchListener {

    DeviceDetailTouchListener(ActivityDeviceDetailNew detailActivity) {
        activity = detailActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        // Returns the detector's result, so the touch counts as consumed only when the detector
        // handles the event. A new detector is built for every event.
        return (new GestureDetector(activity, new GestureScrollListener(activity), null)).onTouchEvent(motionevent);
    }

    final ActivityDeviceDetailNew activity;
}
