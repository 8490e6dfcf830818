package com.velberia.airpurifier.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.xxx.framework.network.WifiNetworkHelper;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone's Wi-Fi for a test: the networks around, the one the phone is on (SSID, BSSID,
 * network id, its own address and the DHCP gateway), and the switch Android makes when the app
 * enables another saved network, with the broadcasts Android sends.
 */
class WifiRadio {

    static final String AP_SSID = "BAOMI_UAP_0001";
    static final String AP_BSSID = "66:55:44:33:22:11";

    private final Context context;
    private final WifiManager wifi;
    private final List<ScanResult> around = new ArrayList<>();
    private final String lan;
    private Pair<Integer, Boolean> lastEnabled;

    WifiRadio(Context context, String lan) throws Exception {
        this.context = context;
        this.lan = lan;
        // WifiNetworkHelper is one per process and keeps the application it was made with; an
        // earlier test's application does not get this one's broadcasts, so this app gets its own.
        Field instance = WifiNetworkHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WifiNetworkHelper.getInstance().init();
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Android sends the current state to a receiver when it registers; the app skips these.
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        lastEnabled = shadowOf(wifi).getLastEnabledNetwork();
    }

    /** A saved network in range; returns its network id. */
    int save(String ssid, String bssid, String capabilities, int frequency) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.BSSID = bssid;
        around.add(ShadowScanResult.newInstance(ssid, bssid, capabilities, -50, frequency));
        shadowOf(wifi).setScanResults(around);
        return wifi.addNetwork(config);
    }

    /** The purifier in setup mode shows up in the next scan. */
    void purifierApUp() {
        around.add(ShadowScanResult.newInstance(AP_SSID, AP_BSSID, "[WPA2-PSK-CCMP][ESS]", -40, 2412));
        shadowOf(wifi).setScanResults(around);
    }

    /**
     * When the app has enabled another saved network since the last call, the phone moves to it.
     */
    void follow() throws Exception {
        Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        if (enabled == null || enabled.equals(lastEnabled)) {
            return;
        }
        lastEnabled = enabled;
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(enabled.first);
        if (config != null) {
            join(config.SSID.replace("\"", ""), config.BSSID, enabled.first);
        }
    }

    String currentSsid() {
        return wifi.getConnectionInfo().getSSID().replace("\"", "");
    }

    void disconnect() {
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, network);
        broadcast(changed);
    }

    void join(String ssid, String bssid, int networkId) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        byte[] gateway = InetAddress.getByName(lan).getAddress();
        dhcp.gateway = (gateway[0] & 0xFF) | (gateway[1] & 0xFF) << 8 | (gateway[2] & 0xFF) << 16 | (gateway[3] & 0xFF) << 24;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, network);
        broadcast(changed);
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
