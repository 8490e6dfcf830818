package com.velberia.airpurifier.activity.adddevice;

import android.text.Editable;
import android.text.TextWatcher;

import com.velberia.airpurifier.activity.ActivityAddDevice;

/**
 * Keeps the activity's copy of the Wi-Fi password current as it is typed; the activity reports
 * its length when it closes.
 */
class PasswordTextWatcher implements TextWatcher {
    final AddDeviceWifiFragment fragment;

    PasswordTextWatcher(AddDeviceWifiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (fragment.getActivity() instanceof ActivityAddDevice) {
            ((ActivityAddDevice) fragment.getActivity()).setPassword(s.toString());
        }
    }
}
