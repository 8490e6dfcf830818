/*
 * Runs AckSession's receive loop and reports any exception it throws as FTC_ERROR.
 */
package com.calderio.ack;

class ReceiveTask implements Runnable {

	final AckSession owner;

	ReceiveTask(AckSession owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			owner.receiveLoop();
		} catch (Exception e) {
			new ResultNotifier(owner, owner.listener, e);
		}
	}
}
