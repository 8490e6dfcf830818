/*
 * Builds one-entry point and label lists for a device-bind reward and hands them to the activity's
 * integral animation.
 */
package com.velberia.airpurifier.activity;

import com.cm.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

class BindAnimRunnable implements Runnable {
    final BindDeviceIntegralCallback parent;
    final int usableScore;
    
    BindAnimRunnable(BindDeviceIntegralCallback parent, int usableScore) {
        this.parent = parent;
        this.usableScore = usableScore;
    }
    
    @Override public void run() {
        Logger.debug("ActivityDeviceList", "startIntegralAnimator for bind device");

        // Points and labels are parallel lists, so index 0 of each describes the same award.
        List points = new ArrayList(1);
        points.add(usableScore);

        List labels = new ArrayList(1);
        labels.add("添加净化器");

        parent.activity.playIntegralAnim(points, labels);
    }
}
