/*
 * Lets the hour picker keep a drag to itself. On touch-down it asks its parent not to intercept,
 * on touch-up it allows interception again, and every event is handed to the picker and reported
 * as consumed.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.MotionEvent;
import android.view.View;

class HourPickerTouchListener implements View.OnTouchListener {
    private final AutoSwitchFragment fragment;

    HourPickerTouchListener(AutoSwitchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Forwarded by hand because returning true from onTouch stops the picker's own touch
        // handling.
        v.onTouchEvent(event);
        return true;
    }
}
