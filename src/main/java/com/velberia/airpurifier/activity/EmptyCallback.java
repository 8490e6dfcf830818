/*
 * Dialog action whose perform does nothing when its dialog button is pressed.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.view.CustomDialogAction;

class EmptyCallback implements CustomDialogAction {
    final ActivityDeviceList activity;
    
    EmptyCallback(ActivityDeviceList activity) {
        this.activity = activity;
    }
    
    @Override public void perform() {
        
    }
}
