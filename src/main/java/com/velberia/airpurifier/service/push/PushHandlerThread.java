/*
 * Handler thread that calls the service's initPrivateMid once its looper is ready, before it
 * handles any queued message.
 */
package com.velberia.airpurifier.service.push;

import android.os.HandlerThread;

class PushHandlerThread extends HandlerThread {
    final PushService service;

    PushHandlerThread(PushService pushservice, String s, int i) {
        super(s, i);
        service = pushservice;
    }


    @Override
    protected void onLooperPrepared() {
        service.initPrivateMid();
    }
}
