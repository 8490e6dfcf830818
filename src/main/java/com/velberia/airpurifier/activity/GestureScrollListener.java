/*
 * On the first scroll that brings the filter panel into view on the detail screen, records one
 * tracking action chosen from the filter and power state. It then sets autoSwitchFlag so that
 * later scrolls skip this check.
 */
package com.velberia.airpurifier.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureScrollListener extends GestureDetector.SimpleOnGestureListener {
    final ActivityDeviceDetailNew activity;
    
    GestureScrollListener(ActivityDeviceDetailNew activity) {
        super();
        this.activity = activity;
    }
    
    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        // Filter panel scrolled into view for the first time
        if ((activity.filterLayout.getTop() - activity.containerScroll.getScrollY() <= activity.containerScroll.getRootView().getHeight() - activity.filterLayout.getHeight() || activity.filterLayout.getTop() == activity.containerScroll.getScrollY()) && ! activity.autoSwitchFlag) {
            int actionType = -1;
            
            // An expired filter outranks a warning, which outranks power state 1; if none applies,
            // actionType stays -1 and nothing is tracked.
            if (activity.isFilterExpired()) {
                actionType = 6;
            } else if (activity.isFilterWarning()) {
                actionType = 5;
            } else if (activity.device.getPowerState() == 1) {
                actionType = 4;
            }
            
            if (actionType > 0) {
                activity.trackAction(actionType, 1);
            }
            
            activity.autoSwitchFlag = true;
        }
        
        // Returning false leaves the scroll unconsumed.
        return false;
    }
}
