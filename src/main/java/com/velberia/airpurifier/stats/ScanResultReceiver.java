/*
 * Handles wifi scan results during setup. It picks the strongest network whose SSID starts with
 * "BAOMI_UAP_". Finding one switches the connector from discovery to joining that AP, and finding
 * none queues another scan.
 */
package com.velberia.airpurifier.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.xxx.framework.network.WifiNetworkHelper;

import java.util.List;

class ScanResultReceiver extends BroadcastReceiver {
    final DeviceConnector owner;

    ScanResultReceiver( DeviceConnector owner ) {
        this.owner = owner;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        String action = intent.getAction();
        // Broadcasts that arrive after pauseScan are ignored, because paused is checked first.
        if ( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals( action ) && !owner.paused ) {
            ScanResult bestAp = pickBestBaomiAp( WifiNetworkHelper.getInstance().getScanResults() );
            if ( bestAp != null ) {
                // Discovery and scanning stop before the join, and the timeout restarts to cover
                // the join and the TCP step.
                owner.stopDiscovery();
                owner.pauseScan();
                owner.notifyStatus( 1 );
                owner.connectToApNetwork( bestAp );
                owner.scheduleTimeout();
            }
            else {
                owner.restartScan();
            }
        }
    }

    private ScanResult pickBestBaomiAp( List<ScanResult> aps ) {
        // Only levels above -100 dBm count; for levels -70 and -55 the -55 AP wins, and on a tie
        // the first one stays.
        int maxStrength = -100;
        ScanResult bestAp = null;
        if ( aps != null && !aps.isEmpty() ) {
            for ( ScanResult ap : aps ) {
                if ( !isBaomiSsid( ap.SSID ) ) continue;
                if ( ap.level > maxStrength ) {
                    maxStrength = ap.level;
                    bestAp = ap;
                }
            }
        }

        return bestAp;
    }

    private boolean isBaomiSsid( String ssid ) {
        return ssid != null && ssid.startsWith( "BAOMI_UAP_" );
    }
}
