/*
 * Runs an FTC sender while listening on UDP port 8091 for an acknowledgement, then reports
 * success, timeout or error to a listener. start() launches the sender on its own thread, binds
 * the socket, then starts ReceiveTask to run receiveLoop; stop() sets both flags, closes the
 * socket and stops the sender.
 */
package com.calderio.ack;

import android.util.Log;

import com.calderio.api.AckPacket;
import com.calderio.api.Config;
import com.calderio.api.ResultCode;
import com.calderio.api.ResultListener;
import com.calderio.control.SenderCore;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class AckSession {

	private volatile boolean stopped;
	/**
	 * Set only by stop(), so a receive failure caused by stop() closing the socket is ignored
	 * rather than reported.
	 */
	private volatile boolean aborted;
	ResultListener listener = null;
	// ACK wait timeout in milliseconds
	private int timeoutMs = 60000;
	private DatagramSocket socket = null;
	/**
	 * Rethrown by receiveLoop on the receive thread so a bind failure is reported as FTC_ERROR.
	 */
	private SocketException openError;
	private int port;
	SenderCore sender;
	private Thread receiveThread;

	public AckSession(String ssid, String password, Config ftcConfig, ResultListener listener, int timeoutMs) {
		try {
			sender = new SenderCore(ssid, password, ftcConfig);
			// Zero or negative values keep the 60000 ms default.
			if (timeoutMs > 0) {
				this.timeoutMs = timeoutMs;
			}
			this.listener = listener;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts FTC sender and ACK receiver
	 */
	public void start() {
		stopped = false;
		aborted = false;
		new Thread(new SenderStarter(this)).start();
		openSocket();
		receiveThread = new Thread(new ReceiveTask(this));
		receiveThread.start();
	}

	/**
	 * Stops both FTC sender and ACK receiver
	 */
	public void stop() {
		stopped = true;
		aborted = true;
		if (socket != null) {
			socket.close();
		}
		sender.stop();
	}

	private void openSocket() {
		port = 8091;
		try {
			socket = new DatagramSocket(port);
		} catch (SocketException e) {
			socket = null;
			openError = e;
			e.printStackTrace();
		}
	}

	final void receiveLoop() throws IOException {
		byte[] data = new byte[16384];
		DatagramPacket recvPacket = new DatagramPacket(data, 16384);

		int remainingTimeout = timeoutMs;

		if (socket == null) {
			throw openError;
		}

		while (!stopped) {
			// Each wait gets only what remains of the overall budget, which the loop keeps above
			// zero.
			long time = System.nanoTime();

			// Wait for ACK message
			socket.setSoTimeout(remainingTimeout);
			try {
				socket.receive(recvPacket);
			} catch (InterruptedIOException ex) {
				if (!aborted) {
					stop();
					new ResultNotifier(this, listener, ResultCode.FTC_TIMEOUT);
				}
				break;
			} catch (Exception e) {
				if (!aborted) {
					throw e;
				} else {
					break;
				}
			}

			Log.i("CaldeRio", "Receive udp ack package");

			AckPacket ack = new AckPacket(recvPacket.getData());

			if (ack.isAck()) {
				stop();
				new ResultNotifier(this, listener, ResultCode.FTC_SUCCESS, ack);
				break;
			} else {
				// Charge this non-ACK packet's wait against the budget: 60000 ms left minus 1.5 s
				// spent leaves 58500.
				remainingTimeout = (int) (remainingTimeout - (System.nanoTime() - time) / 1000000L);
				if (remainingTimeout <= 0) {
					stop();
					new ResultNotifier(this, listener, ResultCode.FTC_TIMEOUT);
					break;
				}
			}
		}

	}
}
