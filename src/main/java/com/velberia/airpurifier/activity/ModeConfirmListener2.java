package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.view.CustomDialogAction;

class ModeConfirmListener2 implements CustomDialogAction {
    final ActivityDeviceDetailNew activity;

    ModeConfirmListener2(ActivityDeviceDetailNew detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void perform() {
        // Confirming switches the speed mode to 1.
        activity.setSpeedMode(1);
    }
}
