package com.velberia.airpurifier.activity.adddevice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.R;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceManager;
import com.galbemex.util.PasswordEncoder;
import com.xxx.framework.toast.ToastHelper;
import com.xxx.framework.util.KeyboardUtil;

/**
 * Password step for the current device when the app is not authorised for it (opened with
 * AddDeviceUnAuth): the user gives the device's password, the device keeps it, and the device is
 * bound again with it (encoded, as the naming step binds). With "setPasswdFlag" in the bundle the
 * cloud is asked to check the password. Confirm ends in onRestoreState on success, Return in
 * onSaveState.
 */
public class SetPasswordFragment extends BaseFragment implements View.OnClickListener {

    StateListener listener;
    private int titleRes;
    private TextView titleView;
    EditText passwordInput;
    Button confirmButton;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device_set_password, container, false);
        titleView = (TextView) view.findViewById(R.id.textViewNavigationTitle);
        setTitleRes(titleRes);
        Device device = DeviceManager.getCurrentDevice();
        if (device != null) {
            ((TextView) view.findViewById(R.id.txtDevName)).setText(device.getName());
        }
        passwordInput = (EditText) view.findViewById(R.id.txtDevPassword);
        confirmButton = (Button) view.findViewById(R.id.btnSetPasswd);
        confirmButton.setOnClickListener(this);
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        dismissProgress();
        super.onDestroyView();
    }

    public void setBundle(Bundle bundle) {
        setArguments(bundle);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void setTitleRes(int res) {
        this.titleRes = res;
        if (titleView != null && res != 0) {
            titleView.setText(res);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSetPasswd) {
            submit();
        } else if (v.getId() == R.id.FrameLayoutReturn && listener != null) {
            listener.onSaveState(null);
        }
    }

    private void submit() {
        KeyboardUtil.hideKeyboard(getActivity(), passwordInput);
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastHelper.INSTANCE.makeTextFromResource(getActivity(), R.string.toast_no_password_content,
                    Toast.LENGTH_SHORT).setGravity(Gravity.CENTER_VERTICAL, 0, 0).showOrCancel();
            return;
        }
        Device device = DeviceManager.getCurrentDevice();
        if (device == null) {
            showFailure();
            return;
        }
        showProgress();
        String encoded = PasswordEncoder.encode(password.getBytes());
        device.setPassword(encoded);
        boolean checkPassword = getArguments() != null && getArguments().getBoolean("setPasswdFlag");
        DeviceManager.getInstance().bindDevice(device.getMac(), encoded,
                device.getName(), checkPassword, new SetPasswordBindCallback(this));
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getActivity().getResources().getString(R.string.msg_progress_dialog), true, true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    final void showFailure() {
        dismissProgress();
        if (getActivity() != null) {
            ToastHelper.INSTANCE.makeText(getActivity(), "设置密码失败", Toast.LENGTH_SHORT).showOrCancel();
        }
    }
}
