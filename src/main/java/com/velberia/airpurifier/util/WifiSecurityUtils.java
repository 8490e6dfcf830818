/*
 * Classifies a Wi-Fi scan result by security type, from substrings of its capabilities text, and
 * by band, from its frequency.
 */
package com.velberia.airpurifier.util;

import android.net.wifi.ScanResult;

public class WifiSecurityUtils {
    public static WifiSecurity getSecurityType(ScanResult network) {
        String capabilities = network.capabilities;
        // The first match wins, in the order WEP, PSK, EAP, so a network listing both PSK and EAP
        // is reported as a PSK type.
        if (capabilities.contains("WEP")) {
            return WifiSecurity.WEP;
        } else if (capabilities.contains("PSK")) {
            boolean WPA = capabilities.contains("WPA-PSK");
            // "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" sets both flags and gives PSK_WPA_WPA2; "WPA2-PSK"
            // alone does not contain "WPA-PSK".
            boolean WPA2 = capabilities.contains("WPA2-PSK");
            if (WPA2 && WPA) {
                return WifiSecurity.PSK_WPA_WPA2;
            } else if (WPA2) {
                return WifiSecurity.PSK_WPA2;
            } else if (WPA) {
                return WifiSecurity.PSK_WPA;
            } else {
                return WifiSecurity.PSK_UNKNOWN;
            }
        } else if (capabilities.contains("EAP")) {
            return WifiSecurity.EAP;
        } else {
            return WifiSecurity.NONE;
        }
    }

    public static WifiBand getBand(ScanResult network) {
        // Frequency is in MHz, and exactly 5000 still counts as 2.4 GHz.
        return network.frequency > 5000 ? WifiBand._5G : WifiBand._24G;
    }
}
