/*
 * Reports the usable score returned for IntegralCallback's request, then stores it in AppPrefs
 * together with today's date.
 */
package com.velberia.airpurifier.activity;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.score.UsableScoreCallback;
import com.velberia.airpurifier.stats.LbapReporter;

class IntegralRecordCallback implements UsableScoreCallback {
    final IntegralCallback parent;
    
    IntegralRecordCallback(IntegralCallback parent) {
        this.parent = parent;
    }
    
    @Override public void onScoreReceived(int usableScore) {
        // The yyyy-MM-dd pattern gives a zero-padded year-month-day string in the device's default
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date());
        
        LbapReporter.reportAddPoint(4,
                0, parent.requestId, usableScore);
        
        // The score and the date are written as two separate calls.
        AppPrefs.getInstance().setUsableScore(usableScore);
        AppPrefs.getInstance().setScoreDate(today);
    }
    
}
