package com.xxx.framework.network;

/**
 * Registered listeners are called while the helper holds its listener map lock.
 */
public interface NetworkListener
{
	/**
	 * wifi,以太网连接时执行
	 * */
	public void onWifiConnected();

	/**
	 * wifi,以太网断开时执行
	 * */
	public void onWifiDisconnected();

	/**
	 * 3g等移动连接状态发生变化时调用
	 * 
	 * @param state
	 *            3: 断开, 4: 连接
	 */
	public void onMobileStateChanged(int state);
}
