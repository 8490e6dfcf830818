/*
 * After the return to the original network, reports status 4 and calls syncTime with
 * timeoutSeconds, but only if the credentials step created a TCP client.
 */
package com.velberia.airpurifier.stats;

class SendPacketTask implements Runnable {
    final WifiStateListener owner;

    SendPacketTask( WifiStateListener owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if ( owner.owner.tcpClient != null ) {
            owner.owner.notifyStatus( 4 );
            owner.owner.tcpClient.syncTime( owner.owner.timeoutSeconds );
        }
    }
}
