/*
 * Callbacks that DeviceConnector reports to: a found device, failure codes 1 to 5, timeout and
 * progress statuses 1 to 4.
 */
package com.velberia.airpurifier.stats;

import com.galbemex.data.DeviceRecord;

public interface ConnectListener
{

    void onDeviceFound( DeviceRecord record );

    void onConnectFailed( int errorCode );

    void onConnectTimeout();

    void onStatusChanged( int status );
}
