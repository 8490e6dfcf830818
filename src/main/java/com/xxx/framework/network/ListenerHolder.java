/*
 * Pairs a NetworkListener with an enabled flag. Unregistering clears the flag rather than removing
 * the entry.
 */
package com.xxx.framework.network;

class ListenerHolder
{
	final WifiNetworkHelper manager;
	public ListenerHolder(WifiNetworkHelper manager, NetworkListener listener)
	{
		this.manager = manager;
		this.listener = listener;
		this.enabled = true;
	}

	public NetworkListener listener;
	public boolean enabled;
}
