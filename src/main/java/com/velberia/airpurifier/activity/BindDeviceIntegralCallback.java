/*
 * Handles the score status for binding a device. A positive score is reported twice and its
 * animation is queued through runWhenResumed; a zero or negative score does nothing.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.score.ScoreCategory;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.StatusCallback;

class BindDeviceIntegralCallback implements StatusCallback {
    final ActivityDeviceList activity;
    
    BindDeviceIntegralCallback(ActivityDeviceList activity) {
        this.activity = activity;
    }
    
    @Override public void onStatus(ScoreCategory category, int usableScore) {
        if (usableScore > 0) {
            LbapReporter.reportAddPoint(1, 0, 1, 0);
            // Only this second report carries usableScore.
            LbapReporter.reportAddPoint(4,
                    0, 1, usableScore);
            
            activity.runWhenResumed(new BindAnimRunnable(this, usableScore));
        }
    }
}
