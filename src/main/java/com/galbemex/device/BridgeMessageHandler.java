/*
 * Runs on the bridge's Handler and turns the numbered messages from the communication object into
 * LocalCommunicateBridge calls and device state changes. Handshake codes go to onHandshakeSuccess
 * or onHandshakeFailure. Encrypt codes go to the encrypt listener, and 6 and 7 reach the
 * permission listener. Code 8 passes a response packet on, 9 renames the device, and 12 clears
 * FLAG_LOCAL and announces a connect. In debug mode, handshake and encrypt events also show a
 * toast.
 */
package com.galbemex.device;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.galbemex.app.AppHolder;
import com.galbemex.data.Packet;
import com.xxx.framework.toast.ToastHelper;

class BridgeMessageHandler implements Handler.Callback {

    final LocalCommunicateBridge bridge;

    BridgeMessageHandler(LocalCommunicateBridge bridge) {
        this.bridge = bridge;
    }

    // 处理通信对象发来的消息，消息编号由通信对象定义
    @Override
    public boolean handleMessage(Message msg) {
        // Codes 4 to 7 break to the final return true when their listener is null, so only code 12
        // and unlisted codes return false.
        switch (msg.what) {
            case 3:
            case 11:
                if(AppHolder.getInstance().isDebugMode()) {
                    ToastHelper.INSTANCE.makeText(this.bridge.context, "HANDSHAKE_FAILURE", Toast.LENGTH_SHORT).showOrCancel();
                }

                bridge.onHandshakeFailure();
                return true;

            case 2:
                if(AppHolder.getInstance().isDebugMode()) {
                    ToastHelper.INSTANCE.makeText(this.bridge.context, bridge.device.getName() + " : HANDSHAKE_SUCCESS", Toast.LENGTH_SHORT).showOrCancel();
                }

                bridge.onHandshakeSuccess();
                return true;
            case 4:
                if(AppHolder.getInstance().isDebugMode()) {
                    ToastHelper.INSTANCE.makeText(this.bridge.context, "EncryptSuccess", Toast.LENGTH_SHORT).showOrCancel();
                }

                if(bridge.encryptListener != null) {
                    bridge.encryptListener.onConnectSuccess();
                    return true;
                }
                break;
            case 5:
                if(AppHolder.getInstance().isDebugMode()) {
                    ToastHelper.INSTANCE.makeText(this.bridge.context, "EncryptFailure", Toast.LENGTH_SHORT).showOrCancel();
                }

                if(bridge.encryptListener != null) {
                    bridge.encryptListener.onConnectFailed();
                    return true;
                }
                break;
            case 6:
                // Codes 6 and 7 both mark the device connected; they differ only in the password
                // verified flag.
                bridge.device.setPasswordVerified(true);
                bridge.device.setConnected(true);
                if(bridge.permissionListener != null) {
                    bridge.permissionListener.onStart();
                    return true;
                }
                break;
            case 7:
                bridge.device.setPasswordVerified(false);
                bridge.device.setConnected(true);
                if(bridge.permissionListener != null) {
                    bridge.permissionListener.onProgress(0);
                    return true;
                }
                break;
            case 8:
                // The packet is passed on as is; handleResponse ignores a null packet.
                Packet response = (Packet)msg.obj;
                bridge.handleResponse(response);
                return true;
            case 9:
                // msg.obj must be non-null. An empty value derives a name from the current MAC;
                // otherwise the value becomes the new name. A disconnect event follows in both
                // cases.
                if(TextUtils.isEmpty(msg.obj.toString())) {
                    bridge.device.setName(bridge.buildDisplayName(bridge.device.getMac()));
                } else {
                    bridge.device.setName(msg.obj.toString());
                }
                bridge.sendDisconnectEvent();
                return true;
            case 12:
                // Code 12 is the only case that checks device for null, and it returns false even
                // after sending the connect event.
                if (bridge.device != null) {
                    bridge.device.removeFlags(Device.FLAG_LOCAL);
                    bridge.sendConnectEvent();
                }
                return false;
            default:
                return false;
        }
        return true;
    }

}
