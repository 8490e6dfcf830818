package com.calderio.api;

/**
 * How an FTC run ended: an error, an ACK from the device, or no ACK within the timeout.
 */
public enum ResultCode {
    FTC_ERROR,
    FTC_SUCCESS,
    FTC_TIMEOUT
}
