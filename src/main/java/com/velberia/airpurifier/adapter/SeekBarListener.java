/*
 * Turns the end of a drag on the manual-speed seek bar into one of five wind levels. The bar is
 * snapped to 0, 25, 50, 75 or 99, and the matching level from 1 to 5 is sent to the card's parent
 * device.
 */
package com.velberia.airpurifier.adapter;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final SpeedModeCard card;

    SeekBarListener(SpeedModeCard cvmcard) {
        this.card = cvmcard;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    // Snaps the seek bar to the nearest of five positions and sends the manual level
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int level;
        int value = seekBar.getProgress();
        // The cut points sit midway between the snap positions. For example, progress 40 falls in
        // 38 to 62, so it snaps to 50 and sends level 3.
        if (value < 13) {
            level = 0;
            card.speedSeekBar.setProgress(level);
            card.parent.device.setWindLevel(1);
        } else if (value < 38) {
            level = 25;
            card.speedSeekBar.setProgress(level);
            card.parent.device.setWindLevel(2);
        } else if (value < 63) {
            level = 50;
            card.speedSeekBar.setProgress(level);
            card.parent.device.setWindLevel(3);
        } else if (value < 88) {
            level = 75;
            card.speedSeekBar.setProgress(level);
            card.parent.device.setWindLevel(4);
        } else {
            level = 99;
            card.speedSeekBar.setProgress(level);
            card.parent.device.setWindLevel(5);
        }
    }
}
