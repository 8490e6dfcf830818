/*
 * Warnings CheckWifiFragment can show: no Wi-Fi, or a 5 GHz network.
 */
package com.velberia.airpurifier.activity.adddevice;

enum WifiState {
    // 默认状态
    NONE,
    // 连接上5G网络
    WIFI_5G,
}
