/*
 * Runs the push client's connect on its own thread and passes any exception and its message to the
 * client's listener. It closes the client whether connect returns or throws.
 */
package com.galbemex.push;

/**
 * 建立连接的线程类
 *
 */
class ConnectThread extends Thread {

    final GoPushClient client;

    ConnectThread(GoPushClient client) {
        super();
        this.client = client;
    }

    @Override
    public void run() {
        try {
            client.connect();
        } catch (Exception e) {
            client.listener.onError(e, e.getMessage());
        } finally {
            client.close();
        }
    }
}
