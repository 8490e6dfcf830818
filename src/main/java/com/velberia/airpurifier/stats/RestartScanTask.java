/*
 * The delayed first step of the scan loop, posted 20 s after start.
 */
package com.velberia.airpurifier.stats;

class RestartScanTask implements Runnable {
    final DeviceConnector owner;

    RestartScanTask( DeviceConnector owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.restartScan();
    }
}
