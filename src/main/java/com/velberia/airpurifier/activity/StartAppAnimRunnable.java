/*
 * Plays the integral animation with IntegralCallback's own point and label lists. Because it reads
 * those list objects when it runs, entries added before then are included.
 */
package com.velberia.airpurifier.activity;

import com.cm.base.log.Logger;

class StartAppAnimRunnable implements Runnable {
    final IntegralCallback parent;
    
    StartAppAnimRunnable(IntegralCallback parent) {
        this.parent = parent;
    }
    
    @Override public void run() {
        Logger.debug("ActivityDeviceList", "startIntegralAnimator for start application");
        parent.activity.playIntegralAnim(parent.points, parent.labels);
    }
}
