/*
 * Delivers one result to a ResultListener on a newly started thread, so the callback never blocks
 * the receive loop. Each constructor stores the code plus an optional exception or payload and
 * starts the thread itself, so constructing one is enough.
 */
package com.calderio.ack;

import com.calderio.api.ResultCode;
import com.calderio.api.ResultListener;

class ResultNotifier implements Runnable {

	final AckSession owner;
	private ResultListener listener;
	private ResultCode code;
	private Exception error;
	private Object result;

	public ResultNotifier(AckSession owner, ResultListener listener, ResultCode code) {
		this.owner = owner;
		this.listener = listener;
		this.code = code;
		this.error = null;
		new Thread(this).start();
	}

	public ResultNotifier(AckSession owner, ResultListener listener, Exception e) {
		this.owner = owner;
		this.listener = listener;
		this.code = ResultCode.FTC_ERROR;
		this.error = e;
		new Thread(this).start();
	}

	public ResultNotifier(AckSession owner, ResultListener listener, ResultCode code, Object result) {
		this.owner = owner;
		this.listener = listener;
		this.code = code;
		this.error = null;
		this.result = result;
		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
			// A null listener drops the result; callback exceptions are only printed.
			if (listener != null) {
				listener.onCaldeRioEvent(code, error, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
