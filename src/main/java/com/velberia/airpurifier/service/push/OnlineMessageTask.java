/*
 * First hop of an online push message: run on the main handler, it passes the message on to the
 * service's messageHandler inside an OnlineMessageShowTask.
 */
package com.velberia.airpurifier.service.push;

import com.galbemex.push.PushMessage;

class OnlineMessageTask implements Runnable {
    final GoPushListener listener;
    final PushMessage message;

    OnlineMessageTask(GoPushListener gopushlistener, PushMessage pushmessage) {
        listener = gopushlistener;
        message = pushmessage;
    }

    @Override
    public void run() {
        listener.service.messageHandler.post(new OnlineMessageShowTask(this));
    }
}
