/*
 * Runs the speed card's delayed work on the Looper of the thread that builds it. What 1 stops the
 * current ripple, 2 redraws the three-button layout and 3 redraws the four-button layout; other
 * codes are ignored.
 */
package com.velberia.airpurifier.adapter;

import android.os.Handler;
import android.os.Message;

class SpeedModeHandler extends Handler {

    final SpeedModeCard card;

    SpeedModeHandler(SpeedModeCard cssmcard) {
        super();
        this.card = cssmcard;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (card.currentRipple != null)
                    card.currentRipple.stopRippleAnimation();
                break;
            case 2:
                card.updateSpeedModeButtons();
                break;
            case 3:
                card.refreshDeviceStatus();
                break;
            default:
                break;
        }
    }
}
