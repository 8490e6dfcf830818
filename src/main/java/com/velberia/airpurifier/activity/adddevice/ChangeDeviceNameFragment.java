/*
 * Shows an edit box holding the current device's name. On confirm, a changed name is sent to
 * DeviceManager.bindDevice with the device's MAC and password while a progress dialog is shown.
 * ChangeNameCallback finishes the flow: on success it stores the name and reports through
 * StateListener.onRestoreState, and on error it posts ChangeNameFailedRunnable to hide the dialog
 * and show a toast. An unchanged name skips the call and reports onRestoreState at once, while the
 * back control reports onSaveState.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.xxx.framework.util.KeyboardUtil;

/**
 * Renames the current device. The edit box starts with the value from getName, and a changed
 * name is sent through bindDevice.
 */
public class ChangeDeviceNameFragment extends BaseFragment implements
        android.view.View.OnClickListener {

    private TextView titleText;
    private EditText nameEdit;
    protected ProgressDialog progressDialog;
    Button confirmButton;
    /**
     * Set by setCallback and may stay null; every use checks for that first.
     */
    StateListener callback;
    /**
     * Fetched in onCreateView; ChangeNameCallback writes the new name back through this field.
     */
    AirDeviceImpl device;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_change_name,
                container, false);
        // Must be set before initViews, which fills the edit box from the device name.
        device = (AirDeviceImpl) DeviceManager.getCurrentDevice();
        initViews(view);
        bindListeners(view);
        return view;
    }

    /**
     * Dismisses only while the dialog is showing and the activity is alive. If dismiss throws, the
     * reference is dropped, so showProgress builds a fresh dialog next time.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()
                && (getActivity()) != null && !getActivity().isFinishing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog = null;
            }
        }
    }

    private void showProgress() {
        // A single dialog is built lazily and reused. It is indeterminate and can be cancelled
        // with back, but not by touching outside it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getActivity().getResources().getString(R.string.msg_progress_dialog), true,
                    true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    public void onStart() {
        super.onStart();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews(View view) {
        titleText = (TextView) view.findViewById(R.id.textViewNavigationTitle);
        titleText.setText(R.string.title_device_change_name);
        confirmButton = (Button) view.findViewById(R.id.btnAddUnauth);
        nameEdit = (EditText) view.findViewById(R.id.txtDevName);
        nameEdit.setText(device.getName());
        // Selecting the whole name lets the first keystroke replace it.
        nameEdit.selectAll();
    }

    private void bindListeners(View view) {
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void onResume() {
        super.onResume();
    }

    public void setCallback(StateListener callback) {
        this.callback = callback;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnAddUnauth) {
            submit();
        } else if (v.getId() == R.id.FrameLayoutReturn) {
            if (callback != null) callback.onSaveState(null);
        }
    }

    private void submit() {
        // The keyboard is hidden before the text is read and the dialog appears.
        KeyboardUtil.hideKeyboard(getActivity(), nameEdit);
        String name = nameEdit.getText().toString();
        showProgress();
        // The comparison is exact and case-sensitive, so an added trailing space counts as a
        // change and goes to bindDevice.
        if (name.equals(device.getName())) {
            dismissProgress();
            if (callback != null) callback.onRestoreState(null);
        } else {
            DeviceManager.getInstance().bindDevice(device.getMac(),
                    device.getPassword(), name, false, new ChangeNameCallback(
                            this, name));
        }
    }
}
