/*
 * Runs on WaitingFragment's handler and decrements remainingSeconds. It either shows the new value
 * or, once the value drops below zero, builds failure signal 10011 with reason 1 and source
 * wait_page and passes it to notifyFailed. With a 60-second timeout the counter shows 59 down to
 * 0, and the 61st tick fails.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.util.Log;

import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.signal.Signal;

class CountdownTick implements Runnable {
    CountdownTick(WaitingTimerTask timer) {
        this.timerTask = timer;
    }

    final WaitingTimerTask timerTask;

    public void run() {
        timerTask.waitingFragment.remainingSeconds--;
        if (timerTask.waitingFragment.remainingSeconds < 0) {
            Log.w(timerTask.waitingFragment.getClass().getSimpleName(),
                    "counter less than zero, send failed signal");
            Bundle extras = new Bundle();
            extras.putInt("reason", 1);
            extras.putString("from", "wait_page");
            Signal signal = SignalFactory.create(
                    10011, timerTask.waitingFragment
                            .getClass().getName(), extras);
            timerTask.waitingFragment.notifyFailed(signal);
        } else {
            timerTask.waitingFragment.counterView
                    .setText(""+timerTask.waitingFragment.remainingSeconds);
        }
    }
}
