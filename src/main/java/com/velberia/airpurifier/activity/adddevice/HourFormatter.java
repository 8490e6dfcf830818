/*
 * Shows picker hours as two digits, e.g. 7 as "07"; the picker's stored value stays unpadded.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.widget.NumberPicker;

class HourFormatter implements NumberPicker.Formatter {
    private final AutoSwitchFragment fragment;

    HourFormatter(AutoSwitchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String format(int value) {
        return String.format("%02d", value);
    }
}
