/*
 * Detaches the wifi listener that DeviceConnector installed as the helper's primary listener;
 * WifiStateListener posts it shortly after the phone returns to its original network.
 */
package com.velberia.airpurifier.stats;

import com.xxx.framework.network.WifiNetworkHelper;

class ClearWifiBindingTask implements Runnable {
    final WifiStateListener owner;

    ClearWifiBindingTask( WifiStateListener owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {
        WifiNetworkHelper.getInstance().setPrimaryListener( null );
    }
}
