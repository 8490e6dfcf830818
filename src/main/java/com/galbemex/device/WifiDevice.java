package com.galbemex.device;

/**
 * How one purifier is reached: its IP on the LAN, its MAC (the device id), its display name, the
 * 16-byte key its handshake is encrypted with, and the password key it is locked with.
 */
public class WifiDevice {

    private String ip;
    private final String mac;
    private String name;
    private byte[] key;
    private String password;

    public WifiDevice(String ip, String mac, String name, byte[] key) {
        this.ip = ip;
        this.mac = mac;
        this.name = name;
        this.key = key;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    /**
     * Sets the display name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public byte[] getHandshakeKey() {
        return key;
    }

    public void setHandshakeKey(byte[] key) {
        this.key = key;
    }

    public String getPassword() {
        return password;
    }

    public void setDeviceKey(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "WifiDevice:{ip:" + ip + ", mac:" + mac + ", name:" + name + ", locked:" + (password != null) + "}\n";
    }
}
