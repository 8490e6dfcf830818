/*
 * Recolors the on and off buttons whenever the checked choice changes. The checked button gets the
 * first color and the other button gets the second. An id that matches neither button gives both
 * the second color.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.graphics.Color;
import android.widget.RadioGroup;

import com.galbemex.R;

class SwitchCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final AutoSwitchFragment fragment;

    SwitchCheckedListener(AutoSwitchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btnOn) {
            fragment.onButton.setTextColor(Color.parseColor("#3D8BFF"));
        } else {
            fragment.onButton.setTextColor(Color.parseColor("#979797"));
        }

        if (checkedId == R.id.btnOff) {
            fragment.offButton.setTextColor(Color.parseColor("#3D8BFF"));
        } else {
            fragment.offButton.setTextColor(Color.parseColor("#979797"));
        }
    }
}
