/*
 * Names the four failure kinds a ConnectListener receives through onFailed.
 */
package com.galbemex.data;

public enum ConnectError {
    EL_SSID_NOT_EXIST,
    EL_PASSWORD_ERROR,
    EL_NETWORK_ERROR,
    EL_OTHER_ERROR
}
