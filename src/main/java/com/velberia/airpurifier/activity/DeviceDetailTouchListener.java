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
        // handles the event. One detector is built on first use and reused for later events.
        if (detector == null) {
            detector = new GestureDetector(activity, new GestureScrollListener(activity), null);
        }
        return detector.onTouchEvent(motionevent);
    }

    final ActivityDeviceDetailNew activity;

    private GestureDetector detector;
}
