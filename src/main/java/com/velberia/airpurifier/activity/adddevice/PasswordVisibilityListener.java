/*
 * Toggles whether the Wi-Fi password field shows its text when the checkbox changes, keeping the
 * cursor position across the input-type change.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.text.InputType;
import android.widget.CompoundButton;

import com.xxx.framework.util.Logger;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener
{
    final AddDeviceWifiFragment fragment;

    PasswordVisibilityListener(AddDeviceWifiFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The cursor end is saved before setInputType and restored after it, clamped to the text
        // length.
        int index = fragment.passwordInput.getSelectionEnd();

        // Checked shows the text through the visible-password variation; unchecked leaves only the
        // password variation, which masks the text.
        if (isChecked)
        {
            fragment.passwordInput
                    .setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else
        {
            fragment.passwordInput
                    .setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if (index > fragment.passwordInput.getText().length())
        {
            index = fragment.passwordInput.getText().length();
        }
        fragment.passwordInput.setSelection(index);
        Logger.info(
                getClass(),
                "jd selection:"
                        + index);
    }
}
