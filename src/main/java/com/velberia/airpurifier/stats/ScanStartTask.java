/*
 * One scan attempt: paused is cleared before the receiver is registered, so the result broadcast
 * is handled, and then a scan starts.
 */
package com.velberia.airpurifier.stats;

import com.xxx.framework.network.WifiNetworkHelper;

class ScanStartTask implements Runnable {
    final DeviceConnector owner;

    ScanStartTask( DeviceConnector owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.paused = false;
        owner.registerScanReceiver();
        WifiNetworkHelper.getInstance().startScan();
    }
}
