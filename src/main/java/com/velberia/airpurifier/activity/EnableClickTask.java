/*
 * TimerTask that makes the given image view clickable again when the timer fires, ending a delay
 * during which clicks were blocked.
 */
package com.velberia.airpurifier.activity;

import android.widget.ImageView;

import java.util.TimerTask;

class EnableClickTask extends TimerTask {
    final ActivityDeviceDetailNew activity;
    final ImageView view;
    EnableClickTask(ActivityDeviceDetailNew detailActivity, ImageView imageview) {
        activity = detailActivity;
        view = imageview;
    }

    @Override
    public void run() {
        view.setClickable(true);
    }
}
