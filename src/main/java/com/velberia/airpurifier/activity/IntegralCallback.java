/*
 * Collects score results for first device bind, device use and app open into parallel point and
 * label lists, reporting each positive result. Once three results have arrived and at least one
 * earned points, it asks CouponManager for the usable score. It also queues the reward animation
 * unless the activity is finishing.
 */
package com.velberia.airpurifier.activity;

import java.util.ArrayList;
import java.util.List;

import com.velberia.airpurifier.score.ScoreCategory;
import com.velberia.airpurifier.stats.CouponManager;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.StatusCallback;

class IntegralCallback implements StatusCallback {
    final ActivityDeviceList activity;
    final int requestId;
    final CouponManager callback;
    /**
     * Counts every onStatus call, including those with a zero or negative value.
     */
    private int pendingCount;
    List points;
    List labels;
    
    IntegralCallback(ActivityDeviceList activity, int actionId, CouponManager callback) {
        this.activity = activity;
        this.requestId = actionId;
        this.callback = callback;
        pendingCount = 0;
        points = new ArrayList();
        labels = new ArrayList();
    }
    
    @Override public void onStatus(ScoreCategory category, int value) {
        pendingCount++;
        
        boolean addPoint = false;
        
        if (value > 0) {
            switch (category) {
                case FIRST_BIND_DEVICE: {
                    labels.add("添加净化器");
                    LbapReporter.reportAddPoint(1, 0, requestId, 0);
                    
                    addPoint = true;
                }
                    break;
                
                case USE_DEVICE: {
                    // This is integer division: a value of 5 gives time 2 and the label "开机2小时".
                    int time = value / 2;
                    labels.add(String.format("开机%s小时", time));
                    LbapReporter.reportAddPoint(3, time, requestId, 0);
                    
                    addPoint = true;
                }
                break;
                
                case OPEN_APPLICATION: {
                    labels.add("打开App");
                    LbapReporter.reportAddPoint(2, 0, requestId, 0);
                    addPoint = true;
                }
                break;
            }
            
            // Only the three handled categories add a label and a point, which keeps both lists
            // the same length.
            if (addPoint) {
                points.add(value);
            }
        }
        
        // All three categories answered and at least one earned points
        if (pendingCount >= 3 && points.size() > 0) {
            callback.sendDeviceRequest(new IntegralRecordCallback(this));
            
            if (! activity.isFinishing()) {
                // StartAppAnimRunnable reads this object's lists at the moment it runs.
                activity.runWhenResumed(new StartAppAnimRunnable(this));
            }
        }
    }
    
}
