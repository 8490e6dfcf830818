/*
 * Wraps one device's WifiCallback connection. connect logs in to the device IP, and
 * BridgeMessageHandler feeds the connection's messages back into onHandshakeSuccess,
 * onHandshakeFailure and handleResponse. A handshake success passes the device password on and
 * tells the connect listener. Each response with cmd 1 or 2 replaces the device status and then
 * calls requestEncrypt, which acts only after a handshake. Connect and disconnect are sent
 * app-wide as signals 10003 and 10004, each carrying the MAC under "did".
 */
package com.galbemex.device;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cm.base.app.AppContext;
import com.galbemex.app.AppHolder;
import com.galbemex.data.DeviceStatus;
import com.galbemex.data.Packet;
import com.galbemex.data.WifiCallback;
import com.galbemex.device2.DeviceCommunicateFactory;
import com.galbemex.device.ConnectListener;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceStateListener;
import com.galbemex.device.ProgressListener;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalBroadcaster;
import com.xxx.framework.util.Logger;

public class LocalCommunicateBridge {

    private final String emptyValue = "";
    private final String tag = "LocalCommunicateBridge";
    WifiCallback communicate = null;
    private DeviceStateListener connectListener = null;
    ConnectListener encryptListener = null;
    ProgressListener permissionListener = null;
    Context context = null;
    Device device = null;
    /**
     * Set once a handshake succeeds and never cleared in this class, so requestEncrypt does
     * nothing until the first success.
     */
    private boolean handshakeDone = false;

    /**
     * Its callback is a BridgeMessageHandler, so connection messages run on the looper of the
     * thread that built the bridge.
     */
    private final Handler handler;

    final void sendConnectEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("did", device.getMac());
        Signal signal = new Signal(10003, "LocalCommunicateBridge", bundle);
        SignalBroadcaster.send(AppContext.getContext(), signal);
    }

    final void sendDisconnectEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("did", device.getMac());
        Signal signal = new Signal(10004, "LocalCommunicateBridge", bundle);
        SignalBroadcaster.send(AppContext.getContext(), signal);
    }

    /**
     * Colons are removed. An address of 17 or more characters then keeps only its last four
     * remaining characters behind "AirBox_", so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and
     * then "AirBox_EEFF". A shorter address is returned with colons removed, and null gives
     * "Unknown".
     */
    String buildDisplayName(String address) {
        String temp = "Unknown";
        if(address != null) {
            temp = address.replace(":", "");
            if(address.length() >= 17) {
                temp = temp.substring(temp.length() - 4, temp.length());
                temp = "AirBox" + "_" + temp;

            }
        }
        return temp;
    }

    public LocalCommunicateBridge(Device device) {
        this.device = device;
        handler = new Handler(new BridgeMessageHandler(this));
        context = AppHolder.getInstance().getContext();
    }

    /**
     * Reuses the existing connection after refreshing it, or creates one tied to this bridge's
     * handler.
     */
    private void initCommunicate() {
        if (communicate == null) {
            communicate = DeviceCommunicateFactory.create(handler, device);
        } else {
            communicate.refresh();
        }
    }

    /**
     * communicate is nulled after the refresh, so the next connect or sendBytes builds a fresh
     * connection.
     */
    public void close() {
        if (communicate != null) {
            communicate.refresh();
            communicate = null;
        }
    }

    public void connect() {
        initCommunicate();
        communicate.login(device.getIp(), "");
    }

    public void setConnectListener(DeviceStateListener connectListener) {
        this.connectListener = connectListener;
    }

    DeviceStateListener getConnectListener() {
        return connectListener;
    }

    /**
     * Always discards the old connection and builds a new one. The listener is installed before
     * login so it is in place when the handshake result arrives.
     */
    public void connectWithListener(DeviceStateListener connectListener) {
        close();
        communicate
                = DeviceCommunicateFactory.create(handler, device);
        setConnectListener(connectListener);
        communicate.login(device.getIp(), "");
    }

    /**
     * The listener is stored even with no connection, in which case nothing is sent and it may
     * never be called.
     */
    public void startEncrypt(String password,
                             ConnectListener encryptListener) {
        this.encryptListener = encryptListener;
        if (communicate != null) {
            communicate.sendCommand(password);
        }
    }

    /**
     * Forwards the string to removeDevice on the connection; with no connection it does nothing.
     */
    public void sendMessage(String password) {
        if (communicate != null) {
            communicate.removeDevice(password);
        }
    }

    public void pause() {
        if (this.communicate != null) {
            this.communicate.reset();
        }
    }

    /**
     * handshakeDone is set first so requestEncrypt works from here on. The password is then sent
     * through renameDevice, before the listener hears of the connection and sends its own commands.
     */
    final void onHandshakeSuccess() {
        Logger.info(this.getClass(), device.getMac() + " - onHandshake Success");
        this.handshakeDone = true;

        String password = device.getPassword();
        Log.d("LocalCommunicateBridge", "LocalCommunicateBridge, verify permission");
        // With no connection the password step is skipped, but the connect listener still hears of
        // the success.
        if(communicate != null) {
            communicate.renameDevice(password);
        } else{
            com.cm.base.log.Logger.warn("LocalCommunicateBridge",
                    "but mCommunicate is null when OnHandShakeSuccess");
        }
        if(this.connectListener != null) {
            this.connectListener.onDeviceAdded(device);
        }
    }

    final void onHandshakeFailure() {
        if(this.connectListener != null) {
            this.connectListener.onDeviceError(device, 0);
        }

    }

    /**
     * Only cmd 1 and 2 are handled; null packets and other commands are ignored.
     */
    void handleResponse(Packet response) {
       if (response != null) {
           switch (response.cmd) {
               case 1:
               case 2:
                   device.setStatus(new DeviceStatus(response.payload));

                   // Every status update also calls requestEncrypt, which only acts once
                   // handshakeDone is true.
                   this.requestEncrypt();
                   break;
           }
       }
    }

    /**
     * With no connection, it connects first and defers the write until the handshake succeeds.
     * The connect listener is put back once the handshake has ended.
     */
    public void sendBytes(byte[] data) {
        if (communicate != null) {
            communicate.sendRaw(data);
        } else {
            DeviceStateListener callback = new WriteOnConnectCallback(this, data);
            connectWithListener(callback);
        }
    }

    public void requestEncrypt() {
        if (handshakeDone && communicate != null) {
            communicate.release();
        }
    }
}
