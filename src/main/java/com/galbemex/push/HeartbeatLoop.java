/*
 * Sends the heartbeat string h to the push server, then sleeps for heartbeatInterval seconds,
 * repeating until the thread is interrupted; e.g. an interval of 30 gives one h about every 30
 * seconds.
 */
package com.galbemex.push;

import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * 心跳循环类
 *
 */
class HeartbeatLoop implements Runnable {

    final GoPushClient client;

    HeartbeatLoop(GoPushClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            Log.i("GoPushCli", "Send heartbeat to GoPush Server");
            this.client.send("h");
            try {
                TimeUnit.SECONDS.sleep(this.client.heartbeatInterval);
            } catch (InterruptedException e) {
                System.err.println("Timer is stop");
                break;
            }
        }
    }
}
