/*
 * Sets up a new wifi device and returns the phone to its network. start() runs a discovery session
 * and, after 20 s, a scan loop for access points named "BAOMI_UAP_…". The strongest AP is joined,
 * WifiStateListener then sends the ssid and password over TCP, and ConnectHandler turns the
 * device's reply into restoreOldAp. Once the phone is back on its old network, a sync is sent, and
 * a matching device record, or a discovery result through PacketListener, completes the session.
 * Each outcome (found, failure code, timeout) calls stop() before notifying the listener, and all
 * delayed work runs on one worker HandlerThread.
 */
package com.velberia.airpurifier.stats;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cm.base.log.Logger;
import com.galbemex.app.AppHolder;
import com.galbemex.data.DeviceRecord;
import com.galbemex.data.ConnectListener;
import com.galbemex.data.WifiCallback;
import com.galbemex.device2.DeviceCommunicateFactory;
import com.galbemex.device2.CaldeRioConfig;
import com.xxx.framework.network.NetworkListener;
import com.xxx.framework.network.WifiNetworkHelper;

import java.util.List;

public class DeviceConnector {
    /**
     * Wifi name
     */
    private String ssid;
    /**
     * Wifi password
     */
    private String password;
    /**
     * BSSID of the current wifi when it is already the target network
     */
    private String currentPassword;
    /**
     * Listener notified of errors or success
     */
    private com.velberia.airpurifier.stats.ConnectListener listener;
    /**
     * Timeout time
     */
    int timeoutSeconds;
    /**
     * Adopts an easy-link session
     */
    private CaldeRioConfig discoverySession;
    /**
     * A handler helps to send or receive messages
     */
    Handler workerHandler;
    /**
     * Created in start() and quit in stop(); workerHandler is bound to its looper.
     */
    private HandlerThread workerThread;
    /**
     * A task indicating a run is timed out
     */
    private Runnable timeoutTask;
    /**
     * Whether the scan receiver is registered
     */
    private volatile boolean receiverRegistered = false;

    /**
     * Read by ScanResultReceiver, which ignores scan broadcasts while it is true.
     */
    volatile boolean paused = false;

    /**
     * Network id of the device AP, saved in sendCredentials and removed by restoreOldAp; -1 means
     * there is nothing to remove.
     */
    private int savedNetworkId = -1;
    /**
     * The network the phone was on before joining the device AP: its id in code and its BSSID.
     */
    IdNamePair apNetwork;
    String deviceId;
    /**
     * Non-null once credentials have been sent; WifiStateListener and SendPacketTask check it to
     * know that the TCP step has happened.
     */
    WifiCallback tcpClient;

    private ConnectListener packetListener = new PacketListener( this );

    /**
     * The broadcast receiver to catch wifi event
     */
    private BroadcastReceiver scanReceiver = new ScanResultReceiver( this );

    private NetworkListener wifiListener = new WifiStateListener( this );

    DeviceConnector( String ssid, String password ) {
        this.ssid = ssid;
        this.password = password;
        // Used as milliseconds: scheduleTimeout passes it straight to postDelayed, so 60 * 1000 is
        // 60 s.
        this.timeoutSeconds = 60 * 1000;
    }

    /**
     * Sets a wifi name to assign to the device
     */
    public DeviceConnector setSsid( String ssid ) {
        this.ssid = ssid;
        return this;
    }

    /**
     * Sets a wifi password to assign to the device
     */
    public DeviceConnector setPassword( String password ) {
        this.password = password;
        return this;
    }

    /**
     * Sets configuration timeout period
     */
    public DeviceConnector setTimeout( int timeout ) {
        this.timeoutSeconds = timeout;
        return this;
    }

    /**
     * Sets a listener for device connection
     */
    public DeviceConnector setListener( com.velberia.airpurifier.stats.ConnectListener listener ) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts searching a newly connected wifi device
     */
    public void start() {
        // Must come first, because scheduleRestart and scheduleTimeout post to workerHandler.
        startWorkerThread();

        // Get the current wifi ssid that we connect to
        String nowSsid = WifiNetworkHelper.getInstance().getSsid();
        // currentPassword receives the BSSID only when the phone is already on the target ssid,
        // and it is sent as the third value to configureWifi.
        if ( nowSsid != null && nowSsid.equals( ssid ) ) {
            currentPassword = WifiNetworkHelper.getInstance().getBssid();
        }

        // With an empty ssid no discovery runs, but the scan loop and the timeout are still
        // scheduled.
        if ( !TextUtils.isEmpty( ssid ) ) {
            startDiscovery();
        }

        scheduleRestart( 20 );
        scheduleTimeout();
    }

    /**
     * Stops this easy-link session
     */
    public void stop() {
        // restoreOldAp runs last and with false, because notifyFailed calls stop; passing true
        // would let a failed re-enable call notifyFailed and stop again.
        stopDiscovery();
        pauseScan();
        closeTcp();

        WifiNetworkHelper.getInstance().unregisterListener( wifiListener );
        stopWorkerThread();
        restoreOldAp( false );
    }

    private void startWorkerThread() {
        workerThread = new HandlerThread( "DeviceConnector" );
        workerThread.start();

        // create handler(worker thread)
        workerHandler = new ConnectHandler( workerThread.getLooper(), this );
    }

    private void stopWorkerThread() {
        if ( workerHandler != null ) {
            // Drops pending restart, scan, timeout and send tasks before the looper quits.
            workerHandler.removeCallbacksAndMessages( null );
        }

        if ( workerThread != null ) {
            workerThread.quit();
            workerThread = null;
        }
    }

    private void scheduleRestart( int delay ) {
        // The delay is in seconds: start passes 20, so the first scan is queued after 20000 ms.
        workerHandler.postDelayed( new RestartScanTask( this ), delay * 1000 );
    }

    void scheduleTimeout() {
        // Only one timeout is pending at a time; every call restarts the full period, so joining
        // an AP gives a fresh timeoutSeconds.
        if ( timeoutTask == null ) {
            timeoutTask = new TimeoutTask( this );
        }
        else {
            workerHandler.removeCallbacks( timeoutTask );
        }

        workerHandler.postDelayed( timeoutTask, timeoutSeconds );
    }

    private void startDiscovery() {
        stopDiscovery();

        // pwd holds the current BSSID, passed with the integer IP to startCaldeRio.
        String pwd = WifiNetworkHelper.getInstance().getBssid();
        int localip = WifiNetworkHelper.getInstance().getIpAddressValue();

        discoverySession = new CaldeRioConfig( ssid, password, "ig2_air", timeoutSeconds );
        discoverySession.setListener( packetListener );
        discoverySession.startCaldeRio( pwd, localip, 1 );
    }

    void stopDiscovery() {
        if ( discoverySession != null ) {
            discoverySession.stopCaldeRio();
        }
    }

    void restartScan() {
        // When no AP is found, the receiver calls this again, so a scan is retried about once a
        // second until an AP is chosen or the session stops.
        workerHandler.postDelayed( new ScanStartTask( this ), 1000 );
    }

    /**
     * Pauses scanning wifi
     */
    void pauseScan() {
        // paused is set before unregistering, so a broadcast already being delivered is ignored.
        paused = true;
        unregisterScanReceiver();
    }

    void closeTcp() {
        if ( tcpClient != null ) {
            tcpClient.disconnect();
        }
    }

    boolean isTargetDevice( DeviceRecord record ) {
        return record != null && record.ssid != null && record.ssid.equals( deviceId );
    }

    void registerScanReceiver() {
        Logger.debug( "DeviceConnectHelper", "registerScanApReceiver" );

        // The flag prevents double registration, and unregistering only when registered avoids
        // Android's exception for an unknown receiver.
        if ( !receiverRegistered ) {
            receiverRegistered = true;
            IntentFilter intent = new IntentFilter();
            intent.addAction( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION );
            AppHolder.getInstance().getContext().registerReceiver( scanReceiver, intent );
        }
    }

    /**
     * Unregisters the scan receiver
     */
    private void unregisterScanReceiver() {
        Logger.debug( "DeviceConnectHelper", "unregisterScanApReceiver" );

        if ( receiverRegistered ) {
            receiverRegistered = false;
            AppHolder.getInstance().getContext().unregisterReceiver( scanReceiver );
        }
    }

    /**
     * Connects to a certain AP
     */
    void connectToApNetwork( ScanResult apResult ) {
        // note the current network so that we can return to it later
        apNetwork = new IdNamePair( WifiNetworkHelper.getInstance().getCurrentNetworkId(),
                WifiNetworkHelper.getInstance().getBssid() );

        // Set before the network is added, so the connect event for the AP reaches
        // WifiStateListener.
        WifiNetworkHelper.getInstance().setPrimaryListener( wifiListener );
        int networkId = WifiNetworkHelper.getInstance().addNetwork( apResult, "12345678" );
        Logger.info( "DeviceConnectHelper", "add baomiAp (" + apResult.SSID + ") to network, return networkId: " + networkId );

        // addNetwork returning -1 is failure code 2; enableNetwork returning false is code 3.
        if ( networkId != -1 ) {
            boolean ok = WifiNetworkHelper.getInstance().enableNetwork( networkId, true );
            Logger.info( "DeviceConnectHelper", "connect2BaomiAp: " + apResult.SSID + " " + ok );
            if ( !ok ) {
                notifyFailed( 3 );
            }
        }
        else {
            notifyFailed( 2 );
        }
    }

    void restoreOldAp( boolean notifyError ) {
        // clean the temp network (baomi_uap) first
        if ( savedNetworkId != -1 ) {
            Logger.info( "DeviceConnectHelper", "restoreAp  deleteNetwork id:" + savedNetworkId );
            WifiNetworkHelper.getInstance().removeNetwork( savedNetworkId );
            // Reset to -1 so that a second call, from stop() after a success, does not remove the
            // network again.
            savedNetworkId = -1;
        }

        // then we return to the old network
        if ( apNetwork != null ) {
            List<WifiConfiguration> networks = WifiNetworkHelper.getInstance().getConfiguredNetworks();
            // With no configured networks the method returns without rejoining anything.
            if ( networks == null || networks.isEmpty() ) {
                return;
            }

            int networkId = apNetwork.code;
            String oldSsid = "";
            for ( WifiConfiguration network : networks ) {
                // Matches the saved BSSID and rewrites code; for example a saved id 7 whose BSSID
                // now belongs to id 9 enables 9, and WifiStateListener then compares against 9.
                // With no match the saved id is used.
                if ( apNetwork.bssid != null && TextUtils.equals( network.BSSID, apNetwork.bssid ) ) {
                    oldSsid = network.SSID;
                    networkId = network.networkId;
                    apNetwork.code = network.networkId;
                    break;
                }
            }

            boolean ok = WifiNetworkHelper.getInstance().enableNetwork( networkId, true );
            Logger.info( "DeviceConnectHelper", "restore old AP: " + oldSsid + "(" + networkId + ") " + ok );
            if ( !ok && notifyError ) {
                notifyFailed( 4 );
            }
        }
    }

    void sendCredentials() {
        // At this point the phone is on the device AP, so this is the temporary network that
        // restoreOldAp removes.
        savedNetworkId = WifiNetworkHelper.getInstance().getCurrentNetworkId();

        // send credentials through tcp
        String gateway = WifiNetworkHelper.getInstance().getGateway();
        // The client gets workerHandler, so messages it sends to that handler reach
        // ConnectHandler.handleMessage.
        tcpClient = DeviceCommunicateFactory.create( workerHandler );
        tcpClient.sendCommandWithValue( gateway, 8012 );
        tcpClient.configureWifi( ssid, password, currentPassword );
        Logger.info( "DeviceConnectHelper", "send ssid + key with tcp/ip to device" );
    }

    void onDeviceFound( DeviceRecord record ) {
        // The session is torn down before the listener runs, so the listener sees no pending tasks
        // and the wifi already restored.
        stop();

        if ( listener != null ) {
            listener.onDeviceFound( record );
        }
    }

    void notifyFailed( int errorCode ) {
        Logger.info( "DeviceConnectHelper", "onConnectFailed: " + errorCode );
        stop();

        if ( listener != null ) {
            listener.onConnectFailed( errorCode );
        }
    }

    /**
     * Cancels calderio process when timeout
     */
    void onTimeout() {
        Logger.info( "DeviceConnectHelper", "onConnectTimeout" );
        stop();

        if ( listener != null ) {
            listener.onConnectTimeout();
        }
    }

    void notifyStatus( int status ) {
        if ( listener != null ) {
            listener.onStatusChanged( status );
        }
    }
}
