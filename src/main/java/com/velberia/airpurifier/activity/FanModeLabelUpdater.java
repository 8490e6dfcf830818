/*
 * Runnable posted on the debug button that relabels it with the current wind level followed by "
 * + ".
 */
package com.velberia.airpurifier.activity;

class FanModeLabelUpdater implements Runnable {
    final FanModeClickListener listener;

    FanModeLabelUpdater(FanModeClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public void run() {
        listener.button.setText((new StringBuilder()).append(listener.activity.mCurrentDeviceInfo.getWindLevel()).append("  + ").toString());
    }
}
