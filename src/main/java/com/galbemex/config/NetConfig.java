package com.galbemex.config;

/**
 * Network settings of the device SDK.
 */
public class NetConfig {

    /**
     * The LAN address that device searches and Wi-Fi provisioning send to. It is the address the
     * caller names (the broadcast address) unless the setting, the JVM property
     * "airpurifier.lan.address", names another; runs and tests point it at a loopback address.
     */
    public static String lanAddress(String named) {
        return System.getProperty("airpurifier.lan.address", named);
    }
}
