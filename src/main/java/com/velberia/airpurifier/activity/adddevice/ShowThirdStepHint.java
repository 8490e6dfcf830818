/*
 * Posted twenty seconds after the first hint. If the activity exists and isn't finishing, it swaps
 * the waiting text to step three; otherwise nothing changes.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.Activity;

import com.galbemex.R;

class ShowThirdStepHint implements Runnable {
    ShowThirdStepHint(WaitingFragment waitingFragment) {
        this.waitingFragment = waitingFragment;
    }

    final WaitingFragment waitingFragment;

    public void run() {
        final Activity activity = waitingFragment.getActivity();
        if(null != activity && !activity.isFinishing()) {
            waitingFragment.descView
                    .setText(R.string.text_setup_waiting_uap_step3);
        }
    }
}
