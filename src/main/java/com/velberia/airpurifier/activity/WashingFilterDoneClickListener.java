package com.velberia.airpurifier.activity;

import android.view.View;

class WashingFilterDoneClickListener implements android.view.View.OnClickListener {

    final WashingFilterActivity activity;

    WashingFilterDoneClickListener(WashingFilterActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        // The result code is set before finish so the caller receives 3.
        activity.setResultCode(3);
        activity.finish();
    }
}
