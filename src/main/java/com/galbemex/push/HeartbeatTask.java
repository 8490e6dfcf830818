/*
 * Sends a single heartbeat h per run and discards any exception from send, so a failed send never
 * reaches the caller.
 */
package com.galbemex.push;

/**
 * 心跳任务类
 *
 */
class HeartbeatTask implements Runnable {

    final GoPushClient client;

    HeartbeatTask(GoPushClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        try {
            this.client.send("h");
        } catch (Exception e) {
        }
    }
}
