/*
 * Performs one queued write of a byte array to the client's output stream; SendThread runs these
 * in queue order.
 */
package com.galbemex.device2;

import com.cm.base.log.Logger;
import com.velberia.airpurifier.AirPurifierApp;

import java.io.IOException;

public class SendTask implements Runnable {
    final TcpClient client;
    private byte[] data = null;
    private String description = "";

    public SendTask(TcpClient client, byte[] data, String description) {
        this.client = client;
        this.data = null;
        this.data = data;
        this.description = description;
    }

    @Override
    public void run() {
        // When the stream is gone or the socket is shut down or unconnected, the task is dropped
        // without any report.
        if (client.output != null && !client.socket.isOutputShutdown() && client.socket.isConnected()) {
            try {
                client.output.write(data, 0, data.length);
                client.output.flush();

            } catch (IOException ex) {
                // A write failure is treated as a lost connection: the app is notified and the
                // listener gets onDisconnect.
                Logger.w("TCPClientRunnable", "SendTask(%s) run Exception: %s", description, Logger.getStackTraceString(ex));
                AirPurifierApp.checkForegroundSize().notifyConnectionFailed("send tcp data exception: " + ex.getMessage(), client.host);
                if (client.listener != null) {
                    client.listener.onDisconnect();
                }

            } catch (NullPointerException ex) {
                // Covers the streams being nulled by closeSocket on another thread between the
                // check and the write; this case is only logged.
                Logger.w("TCPClientRunnable", "SendTask(%s) run Exception: %s", description, Logger.getStackTraceString(ex));
            }

        }
    }
}
