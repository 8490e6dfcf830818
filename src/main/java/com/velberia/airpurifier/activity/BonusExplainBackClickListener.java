/*
 * Makes a click act like the system back key for ActivityBonusExplain by calling its
 * onBackPressed, so both ways out share one exit path.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

class BonusExplainBackClickListener implements View.OnClickListener {

    final ActivityBonusExplain activity;

    BonusExplainBackClickListener(ActivityBonusExplain a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
