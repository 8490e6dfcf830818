/*
 * Receives the result of binding a connected device. On success it names the device from the input
 * field and closes the progress dialog. Only when a step listener exists does it pass that
 * listener the result bundle and schedule the success signal. On failure it posts the failure
 * toast.
 */
package com.velberia.airpurifier.activity.adddevice;

import com.cm.base.log.Logger;
import com.galbemex.device.Device;
import com.galbemex.device.BindListener;

class AddDeviceTaskCallback implements BindListener {
	final Device device;
	final ConnectCallback parent;
	AddDeviceTaskCallback(ConnectCallback parent, Device device) {
		this.parent = parent;
		this.device = device;
	}

    @Override
    public void onSuccess() {
        Logger.info("FragmentAddDeviceStep4", "processFinish TaskAddUserDevice success");

        device.setName(parent.fragment.deviceNameInput.getText().toString());

        parent.fragment.dismissProgress();

        if (parent.fragment.stepListener != null) {
            parent.fragment.stepListener.onRestoreState(parent.resultBundle);

            // Queued 100 ms later through the button's handler, so it runs on the UI thread after
            // onRestoreState has returned.
            parent.fragment.nextButton.postDelayed(new ShowSuccessRunnable(this), 100);
        }
    }

	@Override
	public void onError(int code, String error) {
			Logger.info("FragmentAddDeviceStep4",
					"processFinish TaskAddUserDevice failed "
							+ error);
			parent.fragment.nextButton.post(new ShowFailureRunnable(this));
	}
}
