/*
 * Ends the session with onTimeout when timeoutSeconds passes without a reschedule or a stop.
 */
package com.velberia.airpurifier.stats;

class TimeoutTask implements Runnable {
    final DeviceConnector owner;

    TimeoutTask( DeviceConnector owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onTimeout();
    }
}
