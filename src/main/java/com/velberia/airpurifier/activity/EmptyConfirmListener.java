/*
 * Confirm action for a detail-screen dialog whose perform returns at once and changes no state.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.view.CustomDialogAction;

class EmptyConfirmListener implements CustomDialogAction {
    final ActivityDeviceDetailNew activity;

    EmptyConfirmListener(ActivityDeviceDetailNew detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void perform() {
    }
}
