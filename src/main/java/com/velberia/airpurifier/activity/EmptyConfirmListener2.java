/*
 * Second confirm action for a detail-screen dialog; perform returns at once and changes no state.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.view.CustomDialogAction;

class EmptyConfirmListener2 implements CustomDialogAction {
    final ActivityDeviceDetailNew activity;

    EmptyConfirmListener2(ActivityDeviceDetailNew detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void perform() {
    }
}
