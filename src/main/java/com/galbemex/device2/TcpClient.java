/*
 * Owns one TCP connection to a device. run executes on its own thread: it connects with retries,
 * starts a ReceiveThread and a SendThread, then reports onConnect or onInitFailure. Both threads
 * share the socket, streams, queue and listener fields, which is why those fields are
 * package-visible. addTask queues writes for the SendThread. disconnect reports onDisconnect, then
 * stops both threads, closes everything and clears the listener so no later callbacks reach it.
 */
package com.galbemex.device2;

import com.cm.base.log.Logger;
import com.velberia.airpurifier.AirPurifierApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TcpClient implements Runnable {
    Socket socket = null;
    private String password = null;
    String host = null;
    private int port = 0;
    InputStream input = null;
    OutputStream output = null;

    /**
     * Created in the constructor and only cleared afterwards. The queue is unbounded, so put in
     * addTask does not wait for space.
     */
    BlockingQueue sendQueue = null;
    // sending data thread
    private SendThread sendThread = null;
    // receiving data thread
    private ReceiveThread receiveThread = null;
    /**
     * Set to null by closeSocket; ReceiveThread and SendTask therefore check it before each
     * callback.
     */
    TcpListener listener = null;
    public Socket getSocket(){
        return socket;
    }
    public TcpClient(String host, int port, TcpListener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
        sendQueue = new LinkedBlockingQueue<SendTask>();
    }

    public TcpClient(String host, String password, TcpListener listener) {
        // The string constructor always connects to port 8080.
        this(host, 8080, listener);
        this.password = password;
    }

    // tries to connect up to four times, one second apart
    private void connectSocket() throws IOException {
        // Attempts run with i from 1 to 4. The first three failures sleep one second each, and the
        // fourth (i = 4 > 3) rethrows its IOException.
        for (int i = 1; ; i++) {
            try {
                // A failed lookup throws UnknownHostException, an IOException, so it is retried
                // like a refused connection.
                InetAddress inetAddress = InetAddress.getByName(host);
                socket = new Socket(inetAddress, port);
                input = socket.getInputStream();
                output = socket.getOutputStream();

                // The threads are only created here; run starts them once connecting succeeds.
                receiveThread = new ReceiveThread(this, "ReceiveData-Thread");
                sendThread = new SendThread(this, "SendCmd-Thread");
                return;

            } catch (IOException e) {
                // Streams and socket left by a partial attempt are closed and nulled so the next
                // attempt starts fresh.
                if (input != null) {
                    input.close();
                    input = null;
                }
                if (output != null) {
                    output.close();
                    output = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }

                if (i > 3) {
                    throw e;
                }

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e1) {
                    // An interrupt while waiting ends the retries as an IOException, which run
                    // reports as a connect failure.
                    throw new IOException("Interrupted sleep when init tcp socket");
                }
            }
        }
    }

    private void closeSocket() throws IOException {
        // The writer is interrupted out of its blocking take; the reader is interrupted and is
        // also woken by the socket closing below.
        if (sendThread != null && sendThread.isAlive()) {
            sendThread.interrupt();
            sendThread = null;
        }

        if (receiveThread != null && receiveThread.isAlive()) {
            receiveThread.interrupt();
            receiveThread = null;
        }

        if (sendQueue != null) {
            sendQueue.clear();
        }

        if (input != null) {
            input.close();
            input = null;
        }

        if (output != null) {
            output.close();
            output = null;
        }

        if (socket != null) {
            socket.close();
            socket = null;
        }

        // Cleared last, after disconnect has already delivered onDisconnect, so no further
        // callback reaches the old listener.
        listener = null;
    }

    public void disconnect() {
        if (listener != null) {
            listener.onDisconnect();
        }
        try {
            closeSocket();
        } catch (Exception ex) {
            Logger.d("TCPClientRunnable", "unInit exception", ex);
        }
    }


    @Override
    public void run() {
        boolean connectOk = true;
        try {
            connectSocket();
        } catch (UnknownHostException exr) {
            connectOk = false;
            Logger.i("TCPClientRunnable", "run init socket UnknownHostException ", exr);

        } catch (IOException exr) {
            connectOk = false;
            Logger.i("TCPClientRunnable", "run init socket IOException ", exr);
            AirPurifierApp.checkForegroundSize().notifyConnectionFailed("init tcp socket failed: " + exr.getMessage(), host);
        }

        if (connectOk) {
            try {
                // Throws IllegalThreadStateException if run is called again on the same client
                // after the threads have already started.
                receiveThread.start();
                sendThread.start();
                if (listener != null) {
                    listener.onConnect();
                }

                // Returning here skips onInitFailure; every failed path falls through to it.
                return;

            } catch (IllegalThreadStateException ex) {
                Logger.d("TCPClientRunnable", "start receive thread and send thread failed", ex);
            }
        }

        if (listener != null) {
            listener.onInitFailure();
        }

    }

    public void addTask(byte[] bytes, String type) {
        SendTask task = new SendTask(this, bytes, type);
        try {
            if (sendQueue != null) {
                Logger.d("TCPClientRunnable", "add task : <<<<<<<< %s(%s) >>>>>>", type, host);
                // Tasks queued before the SendThread starts wait in the queue. Tasks queued after
                // closeSocket are never sent, because no thread drains the queue any more.
                sendQueue.put(task);
            } else {
                throw new RuntimeException("variable sendTasks must be initialized before addTask");
            }
        } catch (InterruptedException e) {
            Logger.i("TCPClientRunnable", "addTask Exception ", e);

        }
    }
}
