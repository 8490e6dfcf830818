/*
 * Named thread whose run only calls WatchdogUtils.launch(false).
 */
package com.velberia.airpurifier.service.push;

import com.xxx.framework.util.WatchdogUtils;

class PushWorkerThread extends Thread {
    final PushService service;

    PushWorkerThread(PushService pushservice, String s) {
    	super(s);
        service = pushservice;
    }

    @Override
    public void run() {
        WatchdogUtils.launch(false);
    }
}
