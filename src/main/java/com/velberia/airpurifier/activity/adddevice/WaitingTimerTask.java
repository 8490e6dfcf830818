/*
 * Timer-thread task that posts one CountdownTick to the fragment's handler per run, so each tick
 * runs on that handler's thread.
 */
package com.velberia.airpurifier.activity.adddevice;

import java.util.TimerTask;

class WaitingTimerTask extends TimerTask {
    WaitingTimerTask(WaitingFragment waitingFragment) {
        super();
        this.waitingFragment = waitingFragment;
    }

    final WaitingFragment waitingFragment;
    public void run() {
        waitingFragment.handler.post(new CountdownTick(this));
    }
}
