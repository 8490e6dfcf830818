package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.view.CustomDialogAction;

class ModeConfirmListener2 implements CustomDialogAction {
    final ActivityDeviceDetailNew activity;

    ModeConfirmListener2(ActivityDeviceDetailNew detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void perform() {
        // Confirming opens the filter change screen, entered from the filter card (1).
        activity.openFilterChange(1);
    }
}
