/*
 * Turns connectivity and Wi-Fi state broadcasts into numbered events for WifiNetworkHelper's
 * listeners. Each broadcast first refreshes the helper's network type. The first broadcast of each
 * action is then dropped using the helper's flags. After that, notifyListeners gets 1 or 2 for a
 * Wi-Fi/Ethernet disconnect or connect, and 3 or 4 for a mobile disconnect or connect. On a Wi-Fi
 * connect the receiver also reloads the helper's WifiInfo and DhcpInfo.
 */
package com.xxx.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.cm.base.log.Logger;

class NetworkChangeReceiver extends BroadcastReceiver
{
	final WifiNetworkHelper manager;

	NetworkChangeReceiver(WifiNetworkHelper manager)
	{
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		// Passing null makes the helper read the active network, so the type is current even for
		// broadcasts that notify nobody.
		manager.updateNetworkType(null);

		String action = intent.getAction();

		if (info == null)
		{
			Logger.log("NetWorkHelper", "action:" + action + " info: null");
		}
		else
		{
			Logger.log("NetWorkHelper", "action:" + action + " info: connected:" + info.isConnected() + " type:" + info.getType() + " subtype:" + info.getSubtype());
		}

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			if (manager.skipFirstConnectivityEvent)
			{// 跳过启动的第一次事件
				manager.skipFirstConnectivityEvent = false;
				return;
			}
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				// Only CONNECTED and DISCONNECTED notify listeners; intermediate states such as
				// CONNECTING are ignored.
				if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
				{
					manager.notifyListeners(4);
				}
				if (info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED)
				{
					manager.notifyListeners(3);
				}
			}
		}
		else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
		{
			if (manager.skipFirstStateEvent)
			{// 跳过启动的第一次事件
				manager.skipFirstStateEvent = false;
				return;
			}
			if (info != null && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET))
			{
				if (info.isConnected())
				{
					// These are refreshed before notifying, so listeners that call getSsid or
					// getIpAddressString see the new network.
					manager.updateNetworkType(info);

					manager.wifiManager = (WifiManager) manager.context.getSystemService(Context.WIFI_SERVICE);
					manager.wifiInfo = manager.wifiManager.getConnectionInfo();
					manager.dhcpInfo = manager.wifiManager.getDhcpInfo();

					manager.notifyListeners(2);
				}
				else
				{
					manager.notifyListeners(1);
				}
			}
		}
	}
}
