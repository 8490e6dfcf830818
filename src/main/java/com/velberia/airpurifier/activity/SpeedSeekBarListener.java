/*
 * Snaps the speed seek bar to one of five stops when the user lifts the finger and sets the
 * matching wind level 1 to 5 on the device; progress changes during the drag are ignored.
 */
package com.velberia.airpurifier.activity;

import android.widget.SeekBar;

class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ActivityDeviceDetailNew activity;

    SpeedSeekBarListener(ActivityDeviceDetailNew detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        int progress = seekbar.getProgress();
        // Thresholds sit halfway between the stops 0, 25, 50, 75 and 99: progress 40 fails the 13
        // and 38 checks, passes 63, and snaps to 50 with level 3.
        if (progress < 13) {
            activity.seekBar.setProgress(0);
            activity.device.setWindLevel(1);
        } else if (progress < 38) {
            activity.seekBar.setProgress(25);
            activity.device.setWindLevel(2);
        } else if (progress < 63) {
            activity.seekBar.setProgress(50);
            activity.device.setWindLevel(3);
        } else if (progress < 88) {
            activity.seekBar.setProgress(75);
            activity.device.setWindLevel(4);
        } else {
            // Any progress of 88 or more lands on 99 and level 5.
            activity.seekBar.setProgress(99);
            activity.device.setWindLevel(5);
        }
    }
}
