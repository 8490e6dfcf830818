/*
 * Connection kinds that WifiNetworkHelper derives from the active network's type.
 */
package com.xxx.framework.network;

public enum NetworkType
{
	None, Wifi, Ethernet, Mobile, Other
}
