/*
 * Forwards a tap on the submit button to AutoSwitchFragment.submit, which validates the form and
 * sends the schedule.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    private final AutoSwitchFragment fragment;

    SubmitClickListener(AutoSwitchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submit();
    }
}
