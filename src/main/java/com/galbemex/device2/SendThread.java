/*
 * Drains the client's send queue one task at a time, runs each on this thread, and pauses 10 ms
 * between writes.
 */
package com.galbemex.device2;

import com.cm.base.log.Logger;

/*package*/ class SendThread extends Thread {
    final TcpClient client;
    public SendThread(TcpClient client, String s) {
        super(s);
        this.client = client;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            final SendTask sendTask;
            try {
                if (client.sendQueue == null) {
                    break;
                }

                // take blocks until a task is queued; the interrupt from closeSocket makes it
                // throw and ends the loop.
                sendTask = (SendTask) client.sendQueue.take();
            } catch (Exception ex) {
                Logger.d("TCPClientRunnable", "exit SendThread", ex);
                break;
            }

            if (sendTask != null) {
                sendTask.run();
            }

            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
                Logger.d("TCPClientRunnable", "exit SendThread", ex);
                break;
            }

        }
    }
}
