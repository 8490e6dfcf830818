/*
 * Declares the operations a Wi-Fi link must provide: connecting, login and setup, sending commands
 * or raw bytes, device management and teardown. No call order is enforced here.
 */
package com.galbemex.data;

public interface WifiCallback {

    void connect();

    void syncTime(long time);

    void sendCommand(String cmd);

    void sendCommandWithValue(String cmd,int value);

    void login(String ssid,String password);

    void configureWifi(String ssid,String password,String token);

    void sendRaw(byte[] data);

    void disconnect();

    void removeDevice(String deviceMac);

    void refresh();

    void renameDevice(String newName);

    void reset();

    void release();
}
