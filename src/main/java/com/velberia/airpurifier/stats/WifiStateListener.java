/*
 * Follows wifi connections during setup. Joining a "BAOMI_UAP_" network triggers the credential
 * send once, and returning to the saved network triggers the sync. Any other connection after
 * credentials were sent asks the connector to restore the old network again.
 */
package com.velberia.airpurifier.stats;

import android.text.TextUtils;

import com.cm.base.log.Logger;
import com.xxx.framework.network.NetworkListener;
import com.xxx.framework.network.WifiNetworkHelper;

class WifiStateListener implements NetworkListener {
    final DeviceConnector owner;
    /**
     * Stops repeated connect events on the AP from sending the credentials again; it is cleared
     * when the phone is back home.
     */
    private boolean handled;

    WifiStateListener( DeviceConnector owner ) {
        this.owner = owner;
        handled = false;
    }

    @Override
    public void onWifiDisconnected() {
        // ignored
    }

    @Override
    public void onWifiConnected() {
        // connected to some wifi
        String newSsid = WifiNetworkHelper.getInstance().getSsid();
        Logger.info( "DeviceConnectHelper", "onWifiConnected SSID: " + newSsid );

        // Android reports this placeholder when the SSID cannot be read, so such events are
        // skipped.
        if ( "<unknown ssid>".equals( newSsid ) ) {
            Logger.info( "DeviceConnectHelper", "found <unknown ssid>, ignore this broadcast " );
            return;
        }

        if ( !TextUtils.isEmpty( newSsid ) && newSsid.startsWith( "BAOMI_UAP_" ) ) {
            if ( handled ) {
                return;
            }

            // connected to baomi_uap wifi
            owner.notifyStatus( 2 );
            owner.workerHandler.postDelayed( new SendCredentialsTask( this ), 1000 );
            handled = true;
            return;
        }

        // Compares against the id that restoreOldAp may have rewritten from the BSSID match.
        if ( owner.apNetwork != null && owner.apNetwork.code == WifiNetworkHelper.getInstance().getCurrentNetworkId() ) {
            // back on the original network
            Logger.info( "DeviceConnectHelper", "scan devices and listen the receive packet" );
            handled = false;
            owner.notifyStatus( 3 );

            // unregister listener
            owner.workerHandler.postDelayed( new ClearWifiBindingTask( this ), 100 );
            // The listener is cleared after 100 ms and the sync is sent after 2000 ms, giving the
            // network time to settle.
            owner.workerHandler.postDelayed( new SendPacketTask( this ), 2000 );
        }
        else if ( owner.tcpClient != null ) {
            // restore old wifi
            owner.restoreOldAp( true );
        }
    }

    @Override
    public void onMobileStateChanged( int state ) {
        // ignored
    }
}
