/*
 * First hint of the waiting screen, posted to the handler. If the fragment's activity is still
 * live, it resets the countdown to the full timeout, shows the step-one text and the connecting
 * diagram, and reveals the cancel button.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.Activity;
import android.widget.Button;

import com.galbemex.R;

class ShowFirstStepHint implements Runnable {
    ShowFirstStepHint(WaitingFragment waitingFragment) {
        this.waitingFragment = waitingFragment;
    }

    final WaitingFragment waitingFragment;

    public void run() {
        final Activity activity = waitingFragment.getActivity();
        if(null != activity && !activity.isFinishing()) {
            waitingFragment.remainingSeconds = waitingFragment.timeoutSeconds;
            waitingFragment.descView.setText(R.string.text_setup_waiting_uap_step1);
            waitingFragment.iconView
                    .setImageResource(R.drawable.diagram_connecting2);
            waitingFragment.cancelButton.setVisibility(Button.VISIBLE);
        }
    }
}
