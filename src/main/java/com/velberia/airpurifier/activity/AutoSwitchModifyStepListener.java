package com.velberia.airpurifier.activity;

import com.galbemex.R;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchPageListener;

class AutoSwitchModifyStepListener implements AutoSwitchPageListener {
    final AutoSwitchSetListener parent;

    AutoSwitchModifyStepListener(AutoSwitchSetListener a) {
        parent = a;
    }

    @Override
    public void onPaused() {
    }

    /**
     * Like the add flow, but the modify title is set when the edit page resumes.
     */
    @Override
    public void onResumed() {
        parent.activity.titleText.setText(R.string.txt_title_modify_device_auto_switch);
    }
}
