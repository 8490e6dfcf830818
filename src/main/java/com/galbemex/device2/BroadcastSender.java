/*
 * Sends one prepared UDP packet up to repeatCount times on its own thread. It pauses 2 s after
 * each send and stops early on interrupt or once the socket is closed.
 */
package com.galbemex.device2;

import com.cm.base.log.Logger;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

class BroadcastSender implements Runnable {
	
	private DatagramSocket searchSocket;
	private DatagramPacket sendPacket = null;
	private int repeatCount = 1;
	private int sentCount = 0;
	
	public BroadcastSender(DatagramSocket socket, DatagramPacket packet, int repeatCount) {
		searchSocket = socket;
		sendPacket = packet;
		this.repeatCount = repeatCount;
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()
				&& sentCount < repeatCount) {
			// sentCount grows before each attempt, so failed sends also use up a repeat:
			// repeatCount 3 allows at most three attempts.
			sentCount++;
			try {
				if (!searchSocket.isClosed()) {
					searchSocket.send(sendPacket);
					Logger.debug("UDPBroadcast", "send udp search packet %s", sentCount);
					// Sleeps after the last send too, so the thread lingers about 2 s unless
					// interrupted.
					Thread.sleep(2000);// sleep for next repeat
					continue;
				}
			} catch (InterruptedIOException e) {
				// interrupted while sending: stop repeating
			} catch (InterruptedException e) {
				// interrupted while waiting for next repeat: stop repeating
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				Logger.debug("UDPBroadcast", "send udp search exception", e);
				// Retries at once without the 2 s pause; a closed socket instead falls through to
				// the break below.
				continue;
			}
			break;
		}
	}

}
