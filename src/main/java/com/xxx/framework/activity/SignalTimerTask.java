/*
 * Timer task that logs a debug line and then broadcasts Signal.TEST_SIGNAL through
 * SignalBroadcaster on each run, using the owning service's application as context.
 */
package com.xxx.framework.activity;

import android.util.Log;

import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalBroadcaster;

import java.util.TimerTask;

class SignalTimerTask extends TimerTask {
    final BackendSignalGenerateService service;

    SignalTimerTask(BackendSignalGenerateService outer) {
        service = outer;
    }

    @Override
    public void run() {
       Log.d("TEST", "send signal from service");
       SignalBroadcaster.send(service.getApplication(), Signal.TEST_SIGNAL);
    }
}
