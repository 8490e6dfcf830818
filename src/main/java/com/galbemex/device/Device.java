package com.galbemex.device;

import com.galbemex.data.DeviceStatus;

/**
 * A purifier as the app sees it: its flags (1 found on the local network, 2 bound to the cloud
 * account), its connection state and the controls that AirDeviceImpl implements.
 */
public abstract class Device {

    public static final int FLAG_LOCAL = 1;
    public static final int FLAG_CLOUD = 2;

    private int flags;
    private boolean connected;
    private boolean passwordVerified;
    private boolean locked;
    private long powerOnTime;

    /**
     * The offline flag.
     */
    protected boolean offline;

    /**
     * elapsedRealtime of the last online status, 0 while offline.
     */
    protected long lastSeenTime;

    public int getFlags() {
        return flags;
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public void removeFlags(int flags) {
        this.flags &= ~flags;
    }

    public boolean isLocalDevice() {
        return (flags & FLAG_LOCAL) != 0;
    }

    public boolean isCloudDevice() {
        return (flags & FLAG_CLOUD) != 0;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Whether the device accepted the password it was connected with.
     */
    public boolean isPasswordVerified() {
        return passwordVerified;
    }

    public void setPasswordVerified(boolean passwordVerified) {
        this.passwordVerified = passwordVerified;
    }

    /**
     * Whether the device is protected by a password.
     */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public long getPowerOnTime() {
        return powerOnTime;
    }

    public void setPowerOnTime(long powerOnTime) {
        this.powerOnTime = powerOnTime;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public abstract String getIp();

    public abstract String getPassword();

    public abstract String getMac();

    public abstract void setNeedClean(boolean needClean);

    public abstract byte[] getHandshakeKey();

    public abstract String getName();

    public abstract void setName(String s);

    public abstract String getVersion();

    public abstract void setPassword(String s);

    public abstract void connect();

    public abstract void disconnect();

    public abstract int getPowerState();

    public abstract void writeName(String name);

    public abstract void readName();

    public abstract void writePassword(String key, boolean debug, ConnectListener listener);

    public abstract String getReadingText(int index);

    public abstract void setStatus(DeviceStatus status);

    public abstract DeviceStatus getStatus();

    public abstract void copyFrom(Device device);

    public abstract int getFilterPercent();

    public abstract int getSpeedMode();

    public abstract void setSpeedMode(int speedMode);

    public abstract int getWindLevel();

    public abstract void setWindLevel(int level);

    public abstract boolean isLedLightSwitch();

    public abstract void setLedLightSwitch(boolean isOpen);

    public abstract boolean isLedDisplaySwitch();

    public abstract void setLedDisplaySwitch(boolean isOpen);

    public abstract boolean isSoundSwitch();

    public abstract void setSoundSwitch(boolean isOpen);

    public abstract int getDeviceType();

    public abstract void setPower(int power);

    public abstract void setCachedPower(int power);

    public abstract boolean isOffline();

    public abstract void setOffline(boolean offline);
}
