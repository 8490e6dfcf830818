package com.velberia.airpurifier.stats;

public class ItemFactory
{
    public static DeviceConnector createConnector(String ip, String ssid) {
        DeviceConnector api = new DeviceConnector(ip, ssid);
        return api;
    }
}
