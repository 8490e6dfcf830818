/*
 * Touch listener for the guide activity that returns true for every event. Each touch then counts
 * as consumed, and the view's own touch handling never receives it.
 */
package com.velberia.airpurifier.activity;

import android.view.MotionEvent;
import android.view.View;

class WindowTouchDismisser implements View.OnTouchListener {

    final MIUIGuideActivity activity;

    WindowTouchDismisser(MIUIGuideActivity a) {
        this.activity = a;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
