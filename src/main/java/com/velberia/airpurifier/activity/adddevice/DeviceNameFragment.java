/*
 * Collects a device name and optional device password, then connects to and binds the device
 * described by the fragment arguments. submit checks the name length and shows a progress dialog.
 * It records in a result bundle how the device was named and whether a password was set. It then
 * builds the device from the arguments and connects it with a ConnectCallback, which drives the
 * rest of the chain through the package-visible fields. The back button reports the same summary
 * through onSaveState.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.base.log.Logger;
import com.galbemex.R;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.Device;
import com.xxx.framework.toast.ToastHelper;
import com.xxx.framework.util.KeyboardUtil;

public class DeviceNameFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Created once and reused by showProgress; dismissProgress drops the reference only if
	 * dismissing throws.
	 */
	protected ProgressDialog progressDialog;

	StateListener stepListener;

	private Bundle deviceInfo;

	EditText deviceNameInput;
	EditText passwordInput;

	private CheckBox showPasswordCheckBox;

	private LinearLayout passwordLayout;

	Button nextButton;

	private int titleResId;

	private TextView titleView;

	private ScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View root = inflater.inflate(R.layout.fragment_add_device_step_4,
				container, false);

		initViews(root);
		bindClickListeners(root);

		return root;
	}

	@Override
	public void onStart() {

		super.onStart();

		// The arguments supply name, address, mac, handShakeKey and version, which submit reads.
		// Every start also resets the name field to the default.
		deviceInfo = getArguments();
		deviceNameInput.setText(defaultDeviceName());
		deviceNameInput.setSelectAllOnFocus(true);
	}

	@Override
	public void onDestroyView() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * Must be set before onCreateView, because initViews applies it immediately.
	 */
	public void setTitleResId(int resId) {
		this.titleResId = resId;
	}

	private void initViews(View root) {

		titleView = (TextView) root.findViewById(R.id.textViewNavigationTitle);
		titleView.setText(titleResId);

		nextButton = ((Button)root.findViewById(R.id.btnAddStep4));

		deviceNameInput = ((EditText) root.findViewById(R.id.txtDevName));
		passwordInput = ((EditText) root.findViewById(R.id.txtDevPassword));
		scrollView = ((ScrollView) root.findViewById(R.id.scrollView));
		showPasswordCheckBox = (CheckBox) root.findViewById(R.id.btnNeedPasswd);
		passwordLayout = (LinearLayout) root
				.findViewById(R.id.lytAddDevicePasswd);

		showPasswordCheckBox.setChecked(false);
		// INVISIBLE keeps the row's space in the layout; clicking the checkbox toggles it.
		passwordLayout.setVisibility(View.INVISIBLE);

	}

	final void dismissProgress()
	{
		// Skips dismissal when the activity is gone or finishing. If dismiss throws, the reference
		// is cleared so showProgress builds a new dialog.
		if (progressDialog != null && progressDialog.isShowing()
				&& getActivity() != null && !getActivity().isFinishing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// ignore exception
				progressDialog = null;
			}
		}
	}

	private void showProgress() {

		final Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		if (progressDialog == null)
		{
			// The dialog can be cancelled with back but not by touching outside it.
			progressDialog = ProgressDialog.show(activity, "", getActivity()
					.getResources()
					.getString(R.string.msg_progress_dialog), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
		} else {
			progressDialog.show();
		}

	}

	private void bindClickListeners(View root) {
		root.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		nextButton.setOnClickListener(this);
		showPasswordCheckBox.setOnClickListener(this);
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	public void setStepListener(StateListener listener) {
		this.stepListener = listener;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnAddStep4) {
			submit();
		} else if (v.getId() == R.id.FrameLayoutReturn) {
			if (stepListener != null) {
				// named is 1 for the default name and 2 otherwise, with a custom name under
				// named_s. password is 3 when the box is checked and text is entered, and 2
				// otherwise.
				int password = 0;
				if (showPasswordCheckBox.isChecked()
						&& !TextUtils.isEmpty(passwordInput.getText()
								.toString())) {
					password = 1;
				}
				Bundle bundle = new Bundle();
				String inputName = deviceNameInput.getText().toString();
				String deviceName = defaultDeviceName();
				bundle.putInt("named", inputName.equals(deviceName) ? 1 : 2);
				bundle.putString("named_s",
						(inputName.equals(deviceName)) ? null : inputName);
				bundle.putInt("password", (showPasswordCheckBox.isChecked() && password != 0) ? 3 : 2);
				stepListener.onSaveState(bundle);
			}
		} else if (v.getId() == R.id.btnNeedPasswd) {
			passwordLayout
					.setVisibility(showPasswordCheckBox.isChecked() ? View.VISIBLE
							: View.INVISIBLE);

		}
	}

	private void submit() {

		KeyboardUtil.hideKeyboard(getActivity(), deviceNameInput);
		KeyboardUtil.hideKeyboard(getActivity(), passwordInput);

		// The limit is in bytes of the default charset, UTF-8 on Android: 15 CJK characters (45
		// bytes) pass and 16 (48 bytes) are rejected.
		if (deviceNameInput.getText().toString().getBytes().length > 45) {
			ToastHelper.INSTANCE.makeText(getActivity(), "名称太长",
					Toast.LENGTH_SHORT).showOrCancel();
			return;
		}

		showProgress();

		// Any non-empty name, including the default one, causes the name to be written to the
		// device.
		final boolean renameDevice =  !TextUtils.isEmpty(deviceNameInput.getText().toString());
		final boolean needPassword;//如果输入了密码
		if (showPasswordCheckBox.isChecked()
                && !TextUtils.isEmpty(passwordInput.getText().toString())) {
            needPassword = true;
        } else
        {
            needPassword = false;
        }

		final Bundle resultBundle = new Bundle();
		resultBundle
				.putInt("named",
						deviceNameInput.getText().toString()
								.equals(defaultDeviceName()) ? 1 : 2);
		resultBundle.putInt("password",
				(showPasswordCheckBox.isChecked() && needPassword) ? 3 : 2);
		// As on the back path, a name other than the default goes under named_s.
		resultBundle.putString("named_s", deviceNameInput.getText().toString()
				.equals(defaultDeviceName()) ? null : deviceNameInput.getText().toString());




		final AirDeviceImpl device = new AirDeviceImpl(deviceInfo.getString("name"), deviceInfo.getString("address"),  deviceInfo.getString("mac"),   deviceInfo.getByteArray("handShakeKey"), deviceInfo.getString("version"));
		device.init();
		device.addFlags(Device.FLAG_LOCAL);

		Logger.info("FragmentAddDeviceStep4", "processFinish begin, mac::" + deviceInfo.getString("mac"));
		// The callback is set before connect so the connection result reaches ConnectCallback.
		device.setCallback(new ConnectCallback(this, renameDevice, needPassword,
                resultBundle));

		device.connect();


	}

	/**
	 * A fixed default of 4 CJK characters (12 UTF-8 bytes); both submit and the back path compare
	 * the input to it.
	 */
	private String defaultDeviceName() {

		return "我的卧室";
	}
}
