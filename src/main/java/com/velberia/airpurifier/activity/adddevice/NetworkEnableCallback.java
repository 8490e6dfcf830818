/*
 * Dialog action that switches to a saved 2.4 GHz network. It shows the connecting dialog, asks
 * WifiManager to enable networkId and connect to it, then starts a ConnectTimeoutTask stored on
 * the fragment so Wi-Fi updates pause while it waits.
 */
package com.velberia.airpurifier.activity.adddevice;

import com.velberia.airpurifier.view.CustomDialogAction;
import com.xxx.framework.network.WifiNetworkHelper;

class NetworkEnableCallback implements CustomDialogAction {
    private final CheckWifiFragment fragment;
    private final int networkId;
    private final String bssid;

    NetworkEnableCallback(CheckWifiFragment fragment, int id, String address) {
        this.fragment = fragment;
        networkId = id;
        bssid = address;
    }

    @Override
    public void perform() {
        fragment.showProcessDialog();
        WifiNetworkHelper.getInstance().getWifiManager().enableNetwork(networkId, true);
        fragment.waitTask = new ConnectTimeoutTask(fragment, bssid);
        fragment.waitTask.start();
    }
}
