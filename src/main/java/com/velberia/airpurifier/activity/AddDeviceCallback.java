/*
 * Copies the result of the add-device flow into ActivityAddDevice fields and then closes that
 * screen. The two result paths differ in the reported step, in the device type and in whether a
 * MAC is read.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.StateListener;

class AddDeviceCallback implements StateListener {
    final ActivityAddDevice activity;
    
    AddDeviceCallback(ActivityAddDevice activity) {
        this.activity = activity;
    }
    
    @Override public void onCreateState(Bundle data) {
        
    }
    
    /**
     * Missing "named" or "password" entries read as 0, and this path reads no MAC.
     */
    @Override public void onSaveState(Bundle data) {
        activity.reportStep(3);
        activity.deviceType = 1;
        activity.signalLevel = data.getInt("named", 0);
        activity.channel = data.getInt("password", 0);
        // 返回到上一个界面
        activity.finish(); 
    }
    
    @Override public void onRestoreState(Bundle data) {
        activity.reportStep(2);
        activity.deviceType = 2;
        activity.signalLevel = data.getInt("named", 0);
        // Bundle.getString returns null when "named_s" is absent.
        activity.deviceMac = data.getString("named_s");
        activity.channel = data.getInt("password", 0);
        activity.finish();
        
    }
}
