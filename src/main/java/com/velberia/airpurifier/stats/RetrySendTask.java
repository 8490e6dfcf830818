/*
 * Resends the credentials for ConnectHandler's message 11 through the handler's weak reference,
 * and does nothing once the connector has been collected.
 */
package com.velberia.airpurifier.stats;

class RetrySendTask implements Runnable {
    final ConnectHandler handler;

    RetrySendTask( ConnectHandler handler ) {
        this.handler = handler;
    }

    @Override
    public void run() {
        DeviceConnector helper = ( DeviceConnector ) handler.ownerRef.get();
        if ( helper != null ) {
            helper.sendCredentials();
        }
    }
}
