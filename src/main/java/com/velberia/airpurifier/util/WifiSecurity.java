/*
 * Security kinds that getSecurityType derives from a scan's capabilities text.
 */
package com.velberia.airpurifier.util;

public enum WifiSecurity {
    NONE,
    WEP,
    EAP,
    PSK_UNKNOWN,
    PSK_WPA,
    PSK_WPA2,
    PSK_WPA_WPA2
}
