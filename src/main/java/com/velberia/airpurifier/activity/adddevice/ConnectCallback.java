/*
 * Reacts to the local connection to a new device. Once connected, it may write the entered name
 * and prepares the password. It then either writes the password first and binds in
 * SetPasswordCallback, or binds straight away. A connection error closes the progress dialog and
 * shows a failure toast. The flags are fixed at submit time, and the texts are read from
 * DeviceNameFragment's fields.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.cm.base.log.Logger;
import com.galbemex.util.PasswordEncoder;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceStateListener;
import com.galbemex.device.BindListener;
import com.galbemex.device.DeviceManager;
import com.xxx.framework.toast.ToastHelper;

class ConnectCallback implements DeviceStateListener
{
    /**
     * True for any non-empty name, including the default one.
     */
    final boolean renameDevice;
    final boolean needPassword;
    final Bundle resultBundle;
    final DeviceNameFragment fragment;

    ConnectCallback(DeviceNameFragment fragment, boolean renameDevice, boolean needPassword,
            Bundle resultBundle)
    {
        this.fragment = fragment;
        this.renameDevice = renameDevice;
        this.needPassword = needPassword;
        this.resultBundle = resultBundle;
    }

    @Override
    public void onDeviceAdded(final Device device)
    {
        Logger.info("FragmentAddDeviceStep4", "processFinish OnConnectSuccess");
        if (renameDevice)
        {
            device.writeName(fragment.deviceNameInput.getText().toString());
        }

        // Starts as the raw text and is replaced by the encoded bytes only when a password is
        // needed and non-empty. The raw value goes to writePassword and the encoded one to
        // bindDevice.
        String passwordEncode = fragment.passwordInput.getText().toString();
        String password = null;
        if (needPassword)
        {
            password = passwordEncode;
            if (!TextUtils.isEmpty(password))
            {
                passwordEncode = PasswordEncoder.encode(password
                        .getBytes());
            }
        }

        final BindListener callback = new AddDeviceTaskCallback(this, device);

        Logger.info("FragmentAddDeviceStep4", "processFinish start TaskAddUserDevice  needPassword:"
                + needPassword);
        // With a password, binding waits for writePassword to succeed and uses the encoded value.
        // Without one, binding starts now with a null password.
        if (needPassword)
        {
            device.writePassword(password, true, new
                    SetPasswordCallback(this, device, passwordEncode, callback));
        } else
        {
            // The name field is read again here, so binding uses whatever text it holds when the
            // connection completes.
            DeviceManager.getInstance().bindDevice(device.getMac(), null,  fragment.deviceNameInput.getText().toString(), false, callback);
            DeviceManager.setCurrentDevice(device);
        }
    }

    @Override
    public void onDeviceRemoved(Device device)
    {

    }

    @Override
    public void onDeviceError(Device device, int error)
    {
        Logger.info("FragmentAddDeviceStep4", "processFinish OnConnectFailed resultCode:" + error);
            fragment.dismissProgress();

        ToastHelper.INSTANCE.makeText(fragment.getActivity(), "设备连接失败",
                Toast.LENGTH_SHORT).showOrCancel();
    }
}
