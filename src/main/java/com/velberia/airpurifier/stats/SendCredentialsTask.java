/*
 * Sends the credentials on the worker thread one second after the phone joins the device AP.
 */
package com.velberia.airpurifier.stats;

class SendCredentialsTask implements Runnable {
    final WifiStateListener owner;

    SendCredentialsTask( WifiStateListener owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.sendCredentials();
    }
}
