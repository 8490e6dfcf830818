/*
 * Continues the add flow after the device password is written. Success binds with the encoded
 * password and the current name field, then makes the device current. Failure unlocks the device,
 * closes the progress dialog and shows a failure toast.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.widget.Toast;

import com.galbemex.device.ConnectListener;
import com.galbemex.device.Device;
import com.galbemex.device.BindListener;
import com.galbemex.device.DeviceManager;
import com.xxx.framework.toast.ToastHelper;

class SetPasswordCallback implements ConnectListener
{
    /**
     * Holds the encoded password handed in by ConnectCallback, not the raw text.
     */
    final String password;
    final Device device;
    final ConnectCallback parent;
    final BindListener callback;

    SetPasswordCallback(ConnectCallback parent, Device device, String passwordEncode,
            BindListener callback)
    {
        this.parent = parent;
        this.device = device;
        this.password = passwordEncode;
        this.callback = callback;
    }

    @Override
    public void onConnectSuccess()
    {
        DeviceManager.getInstance().bindDevice(device.getMac(), password,  parent.fragment.deviceNameInput.getText().toString(), false, callback);
        DeviceManager.setCurrentDevice(device);
    }

    @Override
    public void onConnectFailed()
    {
        device.setLocked(false);
        parent.fragment.dismissProgress();
        ToastHelper.INSTANCE.makeText(
                parent.fragment.getActivity(), "设置密码失败",
                Toast.LENGTH_SHORT).showOrCancel();
    }
}
