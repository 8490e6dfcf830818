/*
 * Wi-Fi security classes read from a scan result's capabilities string.
 */
package com.xxx.framework.network;

enum SecurityType
{
	NONE, WEP, PSK, EAP
}
