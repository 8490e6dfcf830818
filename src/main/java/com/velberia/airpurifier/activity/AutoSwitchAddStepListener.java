package com.velberia.airpurifier.activity;

import com.galbemex.R;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchPageListener;

class AutoSwitchAddStepListener implements AutoSwitchPageListener {
    final AutoSwitchAddClickListener parent;

    AutoSwitchAddStepListener(AutoSwitchAddClickListener p) {
        parent = p;
    }

    @Override
    public void onPaused() {
    }

    /**
     * When the add page resumes, the title is set to the add-schedule text; pausing leaves it as
     * is.
     */
    @Override
    public void onResumed() {
        parent.activity.titleText.setText(R.string.txt_title_add_device_auto_switch);
    }
}
