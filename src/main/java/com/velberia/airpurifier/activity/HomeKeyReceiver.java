/*
 * Handles a broadcast whose "reason" extra is "homekey". It records foreground and stay tracking,
 * reports stats, sets pendingTrack and unregisters closeDialogReceiver.
 */
package com.velberia.airpurifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HomeKeyReceiver extends BroadcastReceiver {
    final ActivityDeviceList activity;
    
    HomeKeyReceiver(ActivityDeviceList activity) {
        super();
        this.activity = activity;
    }
    
    @Override public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        
        // closeDialogReceiver is nulled after unregistering, so only the first home-key broadcast
        // is acted on; later ones see null and do nothing.
        if ("homekey".equals(reason) && activity.closeDialogReceiver != null) {
            activity.trackForeground(true);
            activity.trackStay(true);
            activity.reportStats();
            
            activity.pendingTrack = true;
            
            activity.unregisterReceiver(activity.closeDialogReceiver);
            activity.closeDialogReceiver = null;
        }
    }
}
