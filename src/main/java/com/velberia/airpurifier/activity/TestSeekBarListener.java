/*
 * Maps the seek bar position to a height on DeviceHeadLayout in the range 0 to 1080. Start and
 * stop of tracking are ignored.
 */
package com.velberia.airpurifier.activity;

import android.widget.SeekBar;

import com.velberia.airpurifier.view.DeviceHeadLayout;

class TestSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final TestActivity activity;
    final DeviceHeadLayout layout;

    TestSeekBarListener(TestActivity a, DeviceHeadLayout l) {
        this.activity = a;
        this.layout = l;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // nothing
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // nothing
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Multiplying before dividing keeps precision: progress 50 of max 100 gives 540. A max of
        // 0 would divide by zero.
        final int arcWidth = progress * 1080
                / seekBar.getMax();
        layout.setHeight(arcWidth);
    }
}
