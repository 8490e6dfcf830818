/*
 * Builds a DeviceConnector from an IP address and SSID.
 */
package com.velberia.airpurifier.stats;

public class ItemFactory
{
    public static DeviceConnector createConnector(String ip, String ssid) {
        return new DeviceConnector(ip, ssid);
    }
}
