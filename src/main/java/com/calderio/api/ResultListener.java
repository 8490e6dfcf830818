package com.calderio.api;

/**
 * Receives the end of an FTC run, off the receiving thread: the code, the exception for
 * FTC_ERROR, and the AckPacket for FTC_SUCCESS (otherwise null).
 */
public interface ResultListener {

    void onCaldeRioEvent(ResultCode code, Exception exception, Object result);
}
