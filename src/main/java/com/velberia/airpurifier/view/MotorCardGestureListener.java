/*
 * Turns single taps on a MotorCardView into clickListener calls: a tap inside the circle of radius
 * around centerX, centerY reports DOWN or UP, and taps outside report nothing.
 */
package com.velberia.airpurifier.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class MotorCardGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MotorCardView owner;

    MotorCardGestureListener(MotorCardView motorCardView) {
        this.owner = motorCardView;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (owner.clickListener != null) {
            float tapX = e.getX() - owner.centerX;
            float tapY = e.getY() - owner.centerY;
            if (Math.sqrt((tapX * tapX) + (tapY * tapY)) <= owner.radius) {
                // The split sits 0.3 radius below centre: radius 100 and centerY 200 make any y
                // above 230 DOWN.
                if (e.getY() > owner.centerY + (0.3f * owner.radius)) {
                    owner.clickListener.onTap(TapArea.DOWN);
                } else {
                    owner.clickListener.onTap(TapArea.UP);
                }
            }
        }
        // Returning false leaves the tap unconsumed by this listener.
        return false;
    }
}
