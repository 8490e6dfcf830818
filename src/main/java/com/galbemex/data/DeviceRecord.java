/*
 * Mutable record for one device: its identity, Wi-Fi credentials, token, latest status, PM
 * history, timestamps and link state. All fields are public, and the constructor sets them all at
 * once.
 */
package com.galbemex.data;

import com.galbemex.device.FilterMode;

public class DeviceRecord {
    public String deviceId ;
    public String model;
    public String ssid;
    public String password;
    public String ip;
    
    /**
     * The constructor replaces this 16-byte array with the token reference passed in.
     */
    public byte[] token = new byte[16];
    public DeviceStatus status;
    public PmHistory history;

    public long createTime;
    public long updateTime;
    public long lastSeen;
    public int rssi;
    public boolean cached;
    public boolean online;
    public FilterMode state;
    public int retryCount;

    /**
     * Parameter order differs from field order, because lastSeen comes before updateTime. Swapping
     * those two arguments would mix up the two times without any error. state starts at NORMAL and
     * retryCount at 0.
     */
    public DeviceRecord(String deviceId, String ssid, String pwd, String ip, byte[] token, String model, DeviceStatus status, PmHistory history, long createTime, long lastSeen, long updateTime, int rssi, boolean cached, boolean online){
        this.deviceId = deviceId;
        this.ssid = ssid;
        this.password = pwd;
        this.ip = ip;
        this.token = token;

        this.model = model;
        this.status = status;
        this.history = history;

        this.createTime = createTime;
        this.updateTime = updateTime;
        this.lastSeen = lastSeen;
        this.rssi = rssi;
        this.online = online;
        this.cached = cached;
        state = FilterMode.NORMAL;
        retryCount = 0;
    }

    public void setState(FilterMode state){
        this.state = state;
    }

    public void setRetryCount(int count){
        this.retryCount = count;
    }

}
