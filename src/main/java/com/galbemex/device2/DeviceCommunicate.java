/*
 * Implements WifiCallback over two transports: a UDP search on its own thread and a TcpClient
 * connection on another. Outgoing commands are encoded by command classes and queued with
 * tcpClient.addTask. Replies arrive in onPacket on the receive thread and are posted to the
 * caller's Handler under numeric codes. Those codes are 0 and 1 for search results, 2 to 10 for
 * command replies, 11 for connect failure and 12 for disconnect. Every command-sending method
 * except sendRaw dereferences tcpClient without a check, so login or sendCommandWithValue must run
 * first.
 */
package com.galbemex.device2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cm.base.log.Logger;
import com.galbemex.data.DeviceRecord;
import com.galbemex.data.WifiCallback;
import com.galbemex.data.WifiCmdPacket;
import com.galbemex.protocol.command.CommandFactory;
import com.galbemex.protocol.command.DeviceNameCommand;
import com.galbemex.protocol.command.InitCommand;
import com.galbemex.protocol.command.KeyedCommand;
import com.galbemex.protocol.command.RawDataCommand;
import com.galbemex.protocol.command.ReadConfigCommand;
import com.galbemex.protocol.command.ReadNameResult;
import com.galbemex.protocol.command.ResultHolder;
import com.galbemex.protocol.command.SetAliasCommand;
import com.galbemex.protocol.command.SetDeviceNameCommand;
import com.galbemex.protocol.command.SetStringCommand;
import com.galbemex.protocol.command.SetWifiCredentialsCommand;
import com.galbemex.protocol.command.StatusCodeResult;
import com.galbemex.device.Device;
import com.velberia.airpurifier.AirPurifierApp;

public class DeviceCommunicate implements TcpListener, SearchListener, WifiCallback {
    private Handler handler = null;
    private TcpClient tcpClient = null;

    /**
     * Holds only the most recent search thread; starting another search replaces this reference
     * without stopping the earlier thread.
     */
    private Thread scanThread = null;
    private final String tag = "DeviceCommunicate";
    /**
     * Null when built with the one-argument constructor; then no handshake is sent and an empty
     * string is logged or reported in place of the MAC.
     */
    private Device credentials = null;

    public DeviceCommunicate(Handler handler) {
        this.handler = handler;
    }

    public DeviceCommunicate(Handler handler, Device credentials) {
        this.handler = handler;
        this.credentials = credentials;
    }

    @Override
    public void connect() {
        Logger.d(tag, "scan device");
        // This object is passed as the SearchListener, and its onDeviceFound and onSearchFinished
        // callbacks post codes 0 and 1.
        scanThread = new Thread(new UdpSearcher(this), "UdpScanThread");
        scanThread.start();
    }

    @Override
    public void syncTime(long delay) {
        Logger.d(tag, "scan device with timeout: " + delay + "ms");
        // Same search as connect, with the delay handed to UdpSearcher.
        scanThread = new Thread(new UdpSearcher(this, delay), "UdpScanThread2");
        scanThread.start();
    }

    @Override
    public void disconnect() {
        // Only interrupts; the search thread has to notice the interrupt itself to end.
        if (scanThread != null && scanThread.isAlive()) {
            scanThread.interrupt();
        }
    }

    @Override
    public void login(String host, String password) {
        Logger.d(tag, "DeviceCommunicate, connect to: " + host);
        // TcpClient.disconnect calls onDisconnect while the listener is still set, so replacing a
        // client posts code 12 before the new connection starts.
        if (tcpClient != null) {
            tcpClient.disconnect();
        }

        // This constructor fixes the port at 8080 and returns at once; run connects on the new
        // thread and reports through onConnect or onInitFailure.
        tcpClient = new TcpClient(host, password, this);
        new Thread(tcpClient, "TcpClientThread").start();
    }

    @Override
    public void sendCommandWithValue(String host, int access) {
        Logger.i(tag, "DeviceCommunicate2, connect to: " + host);
        if (tcpClient != null) {
            tcpClient.disconnect();
        }

        // Here the int argument is used as the TCP port.
        tcpClient = new TcpClient(host, access, this);
        new Thread(tcpClient, "TcpClientThread2").start();
    }

    @Override
    public void refresh() {
        Logger.i(tag, "DeviceCommunicate, stop connect");
        if (tcpClient != null) {
            // Nulling the field after disconnect makes sendRaw and the other command methods fail
            // until a new login.
            tcpClient.disconnect();
            tcpClient = null;
        }
    }

    @Override
    public void sendRaw(byte[] data) {
        RawDataCommand command = new RawDataCommand(data);
        // Only the socket state is checked here; the command is queued only while the socket is
        // connected and not closed, and otherwise the failure is reported to the app.
        if (tcpClient.getSocket() != null && tcpClient.getSocket().isConnected() && !tcpClient.getSocket().isClosed()) {
            tcpClient.addTask(command.toBytes(), "write");
        } else {
            AirPurifierApp.checkForegroundSize().notifyConnectionFailed("add command task failed(the tcp socket has closed)", credentials == null ? "" : credentials.getMac());
        }
    }

    public void sendHandShake() {
        if (credentials != null) {
            Logger.d(tag, "-------------->handShake");
            // Command id 21 matches the reply case 21 in onPacket, which posts 2 or 3.
            WifiCmdPacket cmd = new WifiCmdPacket((short) 21);
            cmd.sequence = 0;
            cmd.dataLength = 16;
            cmd.data = new byte[cmd.dataLength];
            // The payload is the device's handshake key, while dataLength stays at 16.
            cmd.data = credentials.getHandshakeKey();

            KeyedCommand handShake = new KeyedCommand(cmd);
            tcpClient.addTask(handShake.toBytes(), "handShake");
        }
    }

    @Override
    public void renameDevice(String password) {
        // The reply, parsed as a SetDeviceNameCommand, arrives as cmd 22 and posts 6 on success or
        // 7 on failure.
        SetDeviceNameCommand command = new SetDeviceNameCommand(password);
        tcpClient.addTask(command.toBytes(), "verifyPermission");
    }

    @Override
    public void release() {
        InitCommand command = new InitCommand();
        tcpClient.addTask(command.toBytes(), "sendHeartBeat");
    }

    @Override
    public void onConnect() {
        Logger.i(tag, "DeviceCommunicate OnTcpConnect");
        // Called on the TcpClient thread right after the reader and writer threads start, so the
        // handshake is the first queued write.
        if (tcpClient != null) {
            sendHandShake();
        }
    }

    @Override
    public void onDisconnect() {
        Logger.d(tag, "DeviceCommunicate onTcpDisconnect");
        // Also fires when login, sendCommandWithValue or refresh disconnects an existing client.
        handler.sendEmptyMessage(12);
    }

    @Override
    public void onInitFailure() {
        Logger.w(tag, "DeviceCommunicate onTcpInitFailure");
        handler.sendEmptyMessage(11);
    }

    @Override
    public void onPacket(WifiCmdPacket data) {
        // Runs on ReceiveThread. Each case reparses the raw packet with the class for that reply;
        // cases 48, 49, 19 and 26, and status 52, only log and post nothing.
        switch (data.cmd) {
            case 3: {
                Message msg = new Message();
                msg.what = 8;
                msg.obj = new CommandFactory(data).getCommand();
                // A packet that CommandFactory cannot turn into a command yields null and is
                // dropped without a message.
                if (msg.obj != null) {
                    handler.sendMessage(msg);
                }
                break;
            }

            case 27: {
                DeviceNameCommand command = new DeviceNameCommand(data);
                if (command.isSuccess()) {
                    String name = command.getDeviceName();
                    Logger.d(tag, "onReceiveDataPack WCMD_READ_NAME name: %s", name);
                    Message message = new Message();
                    message.what = 9;
                    message.obj = name;
                    if (message.obj != null) {
                        handler.sendMessage(message);
                    }

                } else {
                    Logger.d(tag, "onReceiveDataPack WCMD_READ_NAME(%s) ReadName failed! ", credentials == null ? "" : credentials.getMac());
                }
                break;
            }
            case 48: {
                ReadNameResult command = new ReadNameResult(data);
                Logger.d(tag, "onReceiveDataPack CMD_READ_VERSION:" + command.getString());
                break;
            }

            case 49: {
                ReadConfigCommand command = new ReadConfigCommand(data);
                if (command.isSuccess()) {
                    Logger.d(tag, command.parseConfig().toString());
                }
                break;
            }

            case 24: {
                SetAliasCommand command = new SetAliasCommand(data);
                if (command.isSuccess()) {
                    Logger.d(tag, "onReceiveDataPack CmdWritePassword Success");
                    handler.sendEmptyMessage(4);
                } else {
                    Logger.d(tag, "onReceiveDataPack CmdWritePassword Failed");
                    handler.sendEmptyMessage(5);
                }
                break;
            }

            case 22: {
                SetDeviceNameCommand command = new SetDeviceNameCommand(data);
                if (command.isSuccess()) {
                    Logger.d(tag, "onReceiveDataPack CmdVerifyPermission Success");
                    handler.sendEmptyMessage(6);
                } else {
                    handler.sendEmptyMessage(7);
                }
                break;
            }
            case 52: {
                StatusCodeResult command = new StatusCodeResult(data);
                short status = command.getStatus();
                //0 is right ; 254 is error;
                if (status == 0) {
                    Logger.d(tag, "onReceiveDataPack CmdPermissionStatus CMD_OK");

                } else if (status == 254) {
                    Logger.d(tag, "onReceiveDataPack CmdPermissionStatus CMD_PERMIT_ERROR");
                }
                break;
            }
            case 21: {
                KeyedCommand command = new KeyedCommand(data);
                if (command.isValid()) {
                    Logger.d(tag, "onReceiveDataPack CmdHandShake Success");
                    handler.sendEmptyMessage(2);
                } else {
                    Logger.d(tag, "onReceiveDataPack CmdHandShake Fails");
                    handler.sendEmptyMessage(3);
                }
                break;
            }

            case 19: {
                ResultHolder command = new ResultHolder(data);
                if (command.isSuccess()) {
                    Logger.d(tag, "onReceiveDataPack CmdOTA Success");
                }
                break;
            }
            case 26: {
                SetStringCommand command = new SetStringCommand(data);
                if (command.isSuccess()) {
                    Logger.d(tag, "onReceiveDataPack CmdWriteName Success");
                }
                break;
            }
            case 28: {
                // Obtained with the handler as target so sendToTarget delivers it. Unlike the
                // other replies, code 10 is posted on both success and failure, with the outcome
                // in the bundle's success flag and the device text under did.
                Message message = Message.obtain(handler, 10);
                SetWifiCredentialsCommand command = new SetWifiCredentialsCommand(data);
                Bundle bundle = new Bundle();
                bundle.putBoolean("success", command.isSuccess());
                bundle.putString("did", command.getText());
                message.setData(bundle);
                if (command.isSuccess()) {
                    Logger.d(tag, "WCMD_WRITE_SSID_KEY Success, the answer device: %s", command.getText());
                } else {
                    Logger.d(tag, "WCMD_WRITE_SSID_KEY Failed");
                }

                message.sendToTarget();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onDeviceFound(DeviceRecord record) {
        // Each device the UDP search finds becomes one code 0 message carrying its DeviceRecord.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = record;
        handler.sendMessage(msg);
    }

    @Override
    public void sendCommand(String password) {
        // The reply arrives as cmd 24 and posts 4 on success or 5 on failure.
        SetAliasCommand command = new SetAliasCommand(password);
        tcpClient.addTask(command.toBytes(), "WritePassword");
    }

    @Override
    public void removeDevice(String key) {
        // The reply arrives as cmd 26 and is only logged.
        SetStringCommand command = new SetStringCommand(key);
        tcpClient.addTask(command.toBytes(), "WriteName");
    }

    @Override
    public void configureWifi(String ssid, String accessKey, String key) {
        // The reply arrives as cmd 28 and is posted as code 10 with a bundle.
        SetWifiCredentialsCommand command = new SetWifiCredentialsCommand(ssid, accessKey, key);
        tcpClient.addTask(command.toBytes(), "WriteSsidKey");
    }

    @Override
    public void reset() {
        // An argument-free DeviceNameCommand reads the name; a successful cmd 27 reply posts code
        // 9 with the name.
        DeviceNameCommand command = new DeviceNameCommand();
        tcpClient.addTask(command.toBytes(), "ReadName");
    }

    @Override
    public void onSearchFinished() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

}
