/*
 * Routes progress and state events from the add-device flow into ActivityAddDevice. Each event
 * reports a step, sets result fields on the activity and opens the next screen. The restore event
 * reads the offset and the "mac" value from its bundle before moving to the password step. The
 * save and create events move the AP SSID fragment forward before showing their own step, and the
 * create event also accepts a null bundle.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.WaitingListener;

class AddDeviceBindCallback implements WaitingListener {

    final ActivityAddDevice activity;

    AddDeviceBindCallback(ActivityAddDevice a) {
        this.activity = a;
    }

    @Override
    public void onProgress(int progress) {
        // Only progress values 1 to 4 have an effect; any other value is ignored. Value 1 also
        // sets the step before reporting it.
        switch (progress) {
            case 1: {
                activity.setStep(16);
                activity.reportStep(1);
                break;
            }
            case 2: {
                activity.reportStep(15);
                break;
            }
            case 3: {
                activity.reportStep(16);
                break;
            }
            case 4: {
                activity.reportStep(17);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRestoreState(Bundle data) {
        activity.reportStep(2);
        activity.pairResult = 2;
        // The long offset is narrowed to int, so a value outside the int range wraps. A missing
        // key reads as 0.
        activity.firmwareResult = (int) data.getLong("timeOffset", 0L);
        activity.deviceModel = data.getString("mac");
        // The fields are assigned before showPasswordStep runs, so anything that step reads sees
        // the new values.
        activity.showPasswordStep(data);
    }

    @Override
    public void onSaveState(Bundle data) {
        activity.reportStep(3);
        activity.pairResult = 1;
        activity.firmwareResult = (int) data.getLong("timeOffset", 0L);
        // The fragment may not exist yet, so nextStep is called only when it does.
        if (activity.apSsidFragment != null) {
            activity.apSsidFragment.nextStep();
        }
        activity.showApSsidStep();
    }

    @Override
    public void onCreateState(Bundle bundle) {
        activity.pairResult = 3;
        // With no bundle, firmwareResult keeps its earlier value.
        if (bundle != null) {
            activity.firmwareResult = (int) bundle.getLong("timeOffset", 0L);
        }
        if (activity.apSsidFragment != null) {
            activity.apSsidFragment.nextStep();
        }
        // With no bundle the reason is -1. A bundle without the key gives 0 from getInt.
        final int reason = bundle == null ? -1 : bundle.getInt("reason");
        activity.showApStep(reason);
    }
}
