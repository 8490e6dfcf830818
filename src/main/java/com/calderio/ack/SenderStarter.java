/*
 * Starts the session's sender on its own thread.
 */
package com.calderio.ack;

class SenderStarter implements Runnable {

	final AckSession owner;

	SenderStarter(AckSession owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.sender.start();
	}
}
