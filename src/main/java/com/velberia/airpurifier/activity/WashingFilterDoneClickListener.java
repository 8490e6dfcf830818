package com.velberia.airpurifier.activity;

import android.view.View;

class WashingFilterDoneClickListener implements android.view.View.OnClickListener {

    final WashingFilterActivity activity;

    WashingFilterDoneClickListener(WashingFilterActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        // The way out (3, the back arrow) is reported before finish.
        activity.setResultCode(3);
        activity.finish();
    }
}
