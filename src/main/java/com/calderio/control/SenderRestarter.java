/*
 * Clears the sender's running flag, then calls its connect again.
 */
package com.calderio.control;

class SenderRestarter implements Runnable {

	final SenderCore fromSender;

	SenderRestarter(SenderCore fromSender) {
		this.fromSender = fromSender;
	}

	@Override
	public void run() {
		fromSender.running = false;
		fromSender.connect();
	}
}
