/*
 * Runs after a connection close. It drops the client and, unless the service is stopped, retries
 * through handlePushKey with the stored uid.
 */
package com.velberia.airpurifier.service.push;

class ReconnectTask implements Runnable {
    final GoPushListener listener;

    ReconnectTask(GoPushListener gopushlistener) {
        listener = gopushlistener;
    }

    @Override
    public void run() {
        listener.service.goPushClient = null;
        // Counts 0, 1 and 2 retry, and at 3 nothing more is tried until onOpen resets the count.
        if (!listener.service.stopped && listener.service.retryCount < 3) {
        	listener.service.handlePushKey(listener.service.uid);
        	listener.service.retryCount = listener.service.retryCount + 1;
        }
    }
}
