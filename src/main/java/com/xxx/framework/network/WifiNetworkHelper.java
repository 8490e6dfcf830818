/*
 * Keeps Wi-Fi and connectivity state in a lazily created singleton. Its init fetches the system
 * services, sets the initial network type and Wi-Fi/DHCP info, and registers a
 * NetworkChangeReceiver. That receiver writes back into the package-private fields and calls
 * notifyListeners. notifyListeners routes numbered events either only to the primary listener or
 * to every enabled registered listener. Other methods build and manage Wi-Fi configurations from
 * scan results and format the stored address data; those using wifiManager or connectivityManager
 * need init to have run first.
 */
package com.xxx.framework.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cm.base.log.Logger;
import com.galbemex.app.AppHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WifiNetworkHelper
{

	private static WifiNetworkHelper instance = null;

	/**
	 * Captured once, when the singleton is constructed.
	 */
	final Context context = AppHolder.getInstance().getContext();
	private NetworkChangeReceiver receiver = null;
	/**
	 * Null until init runs, so before then isConnected returns false and getNetworkType returns
	 * null.
	 */
	private NetworkType networkType;
	private ConnectivityManager connectivityManager = null;
	private boolean initialized = false;
	WifiInfo wifiInfo = null;
	DhcpInfo dhcpInfo = null;
	WifiManager wifiManager = null;

	private NetworkListener primaryListener;

	/**
	 * Keyed by the listener's class name, so there is one entry per class: registering another
	 * instance of the same class replaces the stored one.
	 */
	private final Map listeners = new HashMap();

	/**
	 * NetworkChangeReceiver sets these back to false after it drops the first broadcast of each
	 * action.
	 */
	boolean skipFirstConnectivityEvent = true;
	boolean skipFirstStateEvent = true;

	private WifiNetworkHelper()
	{
	}

	public static synchronized WifiNetworkHelper getInstance()
	{
		if (instance == null)
		{
			instance = new WifiNetworkHelper();
		}
		return instance;
	}

	public void init()
	{
		if (!initialized)
		{
			// Must be set before updateNetworkType, which falls back to it when given null.
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			updateNetworkType((NetworkInfo) null);

			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
			dhcpInfo = wifiManager.getDhcpInfo();

			receiver = new NetworkChangeReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			context.registerReceiver(receiver, filter);

			initialized = true;
		}
	}

	public boolean isConnected()
	{
		return networkType == NetworkType.Mobile || networkType == NetworkType.Wifi || networkType == NetworkType.Ethernet;
	}

	public boolean isWifiOrEthernet()
	{
		return networkType == NetworkType.Wifi || networkType == NetworkType.Ethernet;
	}

	public NetworkType getNetworkType()
	{
		return networkType;
	}

	/**
	 * 当前手机wifi连接的网络id
	 * */
	public int getCurrentNetworkId()
	{
		int networkid = -1;
		// Returns -1 on Ethernet or mobile, and when no WifiInfo was loaded.
		if (getNetworkType() == NetworkType.Wifi && wifiInfo != null)
		{
			networkid = wifiInfo.getNetworkId();
		}
		return networkid;
	}

	void updateNetworkType(NetworkInfo info)
	{
		// With null info the active network decides; with no active or connected network the type
		// becomes None.
		if (info == null)
		{
			info = connectivityManager.getActiveNetworkInfo();
		}

		if (info == null)
		{
			Logger.log("NetWorkHelper", "info: null");
		}
		else
		{
			Logger.log("NetWorkHelper", "info: connected:" + info.isConnected() + " type:" + info.getType() + " subtype:" + info.getSubtype());
		}

		if (info != null && info.isConnected())
		{
			switch (info.getType())
			{
				case ConnectivityManager.TYPE_MOBILE:
				// TYPE_MOBILE_HIPRI also counts as Mobile here, though the receiver only reports
				// TYPE_MOBILE broadcasts to listeners.
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
					networkType = NetworkType.Mobile;
					break;
				case ConnectivityManager.TYPE_WIFI:
					networkType = NetworkType.Wifi;
					break;
				case 9: // ConnectivityManager.TYPE_ETHERNET
					networkType = NetworkType.Ethernet;
					break;
				default:
					networkType = NetworkType.Other;
					break;
			}
		}
		else
		{
			networkType = NetworkType.None;
		}
	}

	/***
	 * 添加网络配置，返回其网络id
	 * */
	public int addNetwork(ScanResult result, String password)
	{

		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes SSIDs and text keys wrapped in double quotes, which quoteSsid
		// adds.
		config.SSID = quoteSsid(result.SSID);
		config.BSSID = result.BSSID;
		config.priority = 1000;

		SecurityType secType = getSecurityType(result);

		switch (secType)
		{
			case NONE:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;

			case WEP:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

				if (!TextUtils.isEmpty(password))
				{
					int length = password.length();
					// A key of 10, 26 or 58 hex digits is stored raw as a hex WEP key; anything
					// else, e.g. abc12, is quoted as a text key.
					if ((length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*"))
					{
						config.wepKeys[0] = password;
					}
					else
					{
						config.wepKeys[0] = quoteSsid(password);
					}
				}
				break;

			case PSK:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

				if (!TextUtils.isEmpty(password))
				{
					// Exactly 64 hex digits is a raw key and stays unquoted; any other password is
					// quoted as a passphrase.
					if (password.matches("[0-9A-Fa-f]{64}"))
					{
						config.preSharedKey = password;
					}
					else
					{
						config.preSharedKey = quoteSsid(password);
					}
				}
				break;

			case EAP:
				Log.d("NetWorkHelper", " EAP连接 >>>>>>>>>>> 基本用不到 暂时不实现");
				break;
		}

		// Returns the new network id, or -1 when the platform rejects the configuration.
		return wifiManager.addNetwork(config);
	}

	public boolean enableNetwork(int netId, boolean disableOthers)
	{
		// The enableNetwork result is not checked; the returned value is that of reconnect.
		wifiManager.enableNetwork(netId, disableOthers);
		return wifiManager.reconnect();
	}

	public boolean removeNetwork(int id)
	{
		return wifiManager.removeNetwork(id);
	}

	private SecurityType getSecurityType(ScanResult result)
	{
		// Checked in the order WEP, PSK, EAP, so a string containing both PSK and EAP yields PSK;
		// matching none of them means an open network.
		if (result.capabilities.contains("WEP"))
		{
			return SecurityType.WEP;
		}
		else if (result.capabilities.contains("PSK"))
		{
			return SecurityType.PSK;
		}
		else if (result.capabilities.contains("EAP"))
		{
			return SecurityType.EAP;
		}
		else
		{
			return SecurityType.NONE;
		}
	}

	public void registerListener(NetworkListener listener)
	{
		synchronized (listeners)
		{
			ListenerHolder holder = (ListenerHolder) this.listeners.get(listener.getClass().getName());
			if (holder == null)
			{
				this.listeners.put(listener.getClass().getName(), new ListenerHolder(this, listener));
			}
			else
			{
				// A class that was unregistered is re-enabled here, and the new instance replaces
				// the old one.
				holder.enabled = true;
				holder.listener = listener;
			}
		}
	}

	/**
	 * Only marks the holder disabled; notifyListeners removes it on its next pass. A primary
	 * listener equal to the argument is cleared too.
	 */
	public void unregisterListener(NetworkListener listener)
	{
		if (primaryListener != null && primaryListener.equals(listener))
			primaryListener = null;

		synchronized (listeners)
		{
			ListenerHolder holder = (ListenerHolder) this.listeners.get(listener.getClass().getName());
			if (holder != null)
			{
				holder.enabled = false;
			}
		}
	}

	public void setPrimaryListener(NetworkListener listener)
	{
		this.primaryListener = listener;
	}

	void notifyListeners(int what)
	{
		// While a primary listener is set, it alone receives events and registered listeners are
		// skipped.
		if (primaryListener != null)
		{
			dispatchEvent(what, primaryListener);
		}
		else
		{
			synchronized (listeners)
			{
				Iterator i = listeners.entrySet().iterator();
				while (i.hasNext())
				{
					Map.Entry entry = (Map.Entry) i.next();
					ListenerHolder listener = (ListenerHolder) entry.getValue();
					if (!listener.enabled)
					{
						// Disabled holders are removed through the iterator, which keeps the
						// iteration valid while removing.
						i.remove();
						continue;
					}

					if (what > 2)
					{// more than 2 is a mobile networkInfo state
						listener.listener.onMobileStateChanged(what);
					}
					else
					{
						dispatchEvent(what, listener.listener);
					}
				}
			}
		}
	}

	private void dispatchEvent(int what, NetworkListener listener)
	{
		// Codes: 1 is Wi-Fi/Ethernet disconnected, 2 is connected, 3 and 4 pass through as the
		// mobile state; any other value below 3 does nothing.
		if (what > 2)
		{// more than 2 is a mobile networkInfo state
			listener.onMobileStateChanged(what);
		}
		else
		{
			if (what == 2)
			{
				listener.onWifiConnected();
			}
			else if (what == 1)
			{
				listener.onWifiDisconnected();
			}
		}
	}

	public String getSsid()
	{
		return wifiInfo != null ? unquoteSsid(wifiInfo.getSSID()) : null;
	}

	public String getBssid()
	{
		return wifiInfo != null ? wifiInfo.getBSSID() : null;
	}

	public boolean startScan()
	{
		return wifiManager.startScan();
	}

	public List getScanResults()
	{
		return wifiManager.getScanResults();
	}

	public List getConfiguredNetworks()
	{
		return wifiManager.getConfiguredNetworks();
	}

	public ScanResult findCurrentScanResult()
	{
		List<ScanResult> scanes = wifiManager.getScanResults();
		ScanResult card = null;
		// getBssid is read for each result. Returns null when there is no current BSSID or no
		// result matches it; the comparison ignores case.
		for (int i = 0; i < scanes.size(); i++)
		{
			String BSSID = getBssid();

			if (!TextUtils.isEmpty(BSSID) && BSSID.equalsIgnoreCase(scanes.get(i).BSSID))
			{
				card = scanes.get(i);
				break;
			}
		}
		return card;
	}

	public WifiManager getWifiManager()
	{
		return wifiManager;
	}

	/**
	 * 获取的SSID可能包含双引号，移除之
	 */
	public String unquoteSsid(String ssid)
	{
		// Quotes are stripped only from API 17 on, and only when both ends are quotes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ssid.startsWith("\"") && ssid.endsWith("\""))
		{
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	private String quoteSsid(String ssid)
	{
		return "\"" + ssid + "\"";
	}

	private String formatIpAddress(int i)
	{
		StringBuilder sb = new StringBuilder();
		// The int holds the first octet in its low byte, e.g. 0x1401A8C0 formats as 192.168.1.20.
		sb.append(String.format(Locale.US, "%d.%d.%d.%d", i & 0xFF, (i >> 8) & 0xFF, (i >> 16) & 0xFF, (i >> 24) & 0xFF));
		return sb.toString();
	}

	public String getIpAddressString()
	{
		return wifiInfo != null ? formatIpAddress(wifiInfo.getIpAddress()) : null;
	}

	public int getIpAddressValue()
	{
		// 0 when no WifiInfo has been loaded.
		return wifiInfo != null ? wifiInfo.getIpAddress() : 0;
	}

	public String getNetmask()
	{
		// Null while no DhcpInfo is loaded.
		return dhcpInfo != null ? formatIpAddress(dhcpInfo.netmask) : null;
	}

	public String getGateway()
	{
		return dhcpInfo != null ? formatIpAddress(dhcpInfo.gateway) : null;
	}
}
