/*
 * Click handler that only calls startLaunchCheck on ActivityNoAccountLogin and holds no state of
 * its own.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

class NoAccountLoginClickListener implements View.OnClickListener {
    final ActivityNoAccountLogin login;

    NoAccountLoginClickListener(ActivityNoAccountLogin activ) {
        login = activ;
    }

    @Override
    public void onClick(View v) {
        login.startLaunchCheck();
    }
}
