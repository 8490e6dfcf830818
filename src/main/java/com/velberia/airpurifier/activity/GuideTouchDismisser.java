/*
 * Touch listener for the guide activity that returns true for every event. Each touch then counts
 * as consumed, and the view's own touch handling never receives it.
 */
package com.velberia.airpurifier.activity;

import android.view.MotionEvent;
import android.view.View;

class GuideTouchDismisser implements View.OnTouchListener {

    final MIUIGuideActivity activity;

    GuideTouchDismisser(MIUIGuideActivity a) {
        this.activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
