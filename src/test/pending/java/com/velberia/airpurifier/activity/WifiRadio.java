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

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone's Wi-Fi for a test: the networks around, the one the phone is on (SSID, BSSID,
 * network id, its own address and the DHCP gateway), and the switch Android makes when the app
 * enables another saved network, with the broadcasts Android sends.
 */
class WifiRadio {

    static final String HOME_SSID = "HomeNet";
    static final String HOME_BSSID = "11:22:33:44:55:66";
    static final String AP_SSID = "BAOMI_UAP_0001";
    static final String AP_BSSID = "66:55:44:33:22:11";

    private final Context context;
    private final WifiManager wifi;
    private final List<ScanResult> around = new ArrayList<>();
    private final String lan;
    final int homeId;
    private Pair<Integer, Boolean> lastEnabled;

    WifiRadio(Context context, String lan, String homeCapabilities, int homeFrequency) throws Exception {
        this.context = context;
        this.lan = lan;
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"" + HOME_SSID + "\"";
        home.BSSID = HOME_BSSID;
        homeId = wifi.addNetwork(home);
        around.add(ShadowScanResult.newInstance(HOME_SSID, HOME_BSSID, homeCapabilities, -50, homeFrequency));
        shadowOf(wifi).setScanResults(around);
        // Android sends the current state to a receiver when it registers; the app skips these.
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        join(HOME_SSID, HOME_BSSID, homeId);
        lastEnabled = shadowOf(wifi).getLastEnabledNetwork();
    }

    /** The purifier in setup mode shows up in the next scan. */
    void purifierApUp() {
        around.add(ShadowScanResult.newInstance(AP_SSID, AP_BSSID, "[WPA2-PSK-CCMP][ESS]", -40, 2412));
        shadowOf(wifi).setScanResults(around);
    }

    void scanDone() {
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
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
