/*
 * Reads the client's input stream in a polling loop and treats each read as one packet for the
 * listener's onPacket. The loop ends when it is interrupted, when the input or socket is null, or
 * when input is shut down. It also ends after six consecutive failed reads, which report a
 * connection failure and onDisconnect.
 */
package com.galbemex.device2;

import com.cm.base.log.Logger;
import com.galbemex.data.WifiCmdPacket;
import com.velberia.airpurifier.AirPurifierApp;

import org.bouncycastle.util.Arrays;

/*package*/ class ReceiveThread extends Thread {
    final TcpClient client;
    public ReceiveThread(TcpClient client, String s) {
        super(s);
        this.client = client;
    }

    /**
     * Reused for every read and zeroed first, so bytes past the current read's length are always
     * zero when the full 512-byte array is dispatched.
     */
    byte[] buffer = new byte[512];
    @Override
    public void run() {
        int errorCount = 0;
        while (!isInterrupted() && client.input != null) {
            if (client.socket == null) {
                Logger.w("TCPClientRunnable", "mSocket is null, exit received thread");
                return;

            } else if (client.socket.isInputShutdown()) {
                Logger.i("TCPClientRunnable", "mSocket.isInputShutdown(), exit received thread");
                return;
            }

            Arrays.fill(buffer, (byte) 0);
            try {
                // Blocks until data arrives or the stream fails; closing the socket from
                // closeSocket makes this throw. A read of 0 bytes counts as success.
                final int temp = client.input.read(buffer, 0, buffer.length);
                if (temp < 0) {
                    errorCount += 1;
                    Logger.w("TCPClientRunnable", "read data's length is less zero");
                } else {
                    errorCount = 0;
                    dispatchPacket(buffer);
                }
            } catch (Exception ex) {
                // Exceptions count toward errorCount.
                errorCount += 1;
                Logger.d("TCPClientRunnable", "receive data exception", ex);
            }

            // The counter resets on any good read, so only six failures in a row end the thread.
            // For example, five -1 reads followed by a good read set it back to 0.
            if (errorCount > 5) {
                Logger.w("TCPClientRunnable",
                        "can't receive any data from tcp socket(%s), break the thread", client.host);
                AirPurifierApp.checkForegroundSize().notifyConnectionFailed("receive tcp data error", client.host);
                if (client.listener != null) {
                    client.listener.onDisconnect();
                }

                return;
            }

            try {
                // An interrupt arriving during this pause ends the thread at once.
                Thread.sleep(10L);

            } catch (InterruptedException e1) {
                Logger.d("TCPClientRunnable", "receive data exception when sleep", e1);
                return;
            }

        }

        Logger.w("TCPClientRunnable", "isInterrupted(): " + isInterrupted() +
                "; mInputStream is null ? " + (client.input == null));
    }

    private void dispatchPacket(byte[] data) {
        short cmd = WifiCmdPacket.parseCommandId(data);
        // Packets whose parsed command id is 0 are dropped. The listener is rechecked because
        // closeSocket can null it from another thread.
        if (cmd != 0 && client.listener != null) {
            client.listener.onPacket(new WifiCmdPacket(cmd, data));
        }
    }
}
