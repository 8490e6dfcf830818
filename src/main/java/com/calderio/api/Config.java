package com.calderio.api;

/**
 * Settings of one FTC run: the BSSID of the network the device is to join, the phone's IPv4
 * address as WifiInfo gives it (first octet in the low byte), to which the device sends its ACK,
 * and how many times each round repeats the frame. The product key is added by CaldeRioService.
 */
public class Config {

    private final String bssid;
    private final int localIp;
    private final int burst;
    private String key = "";

    public Config(String bssid, int localIp, int burst) {
        this.bssid = bssid;
        this.localIp = localIp;
        this.burst = burst;
    }

    public String getBssid() {
        return bssid;
    }

    public int getLocalIp() {
        return localIp;
    }

    public int getBurst() {
        return burst;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key == null ? "" : key;
    }
}
