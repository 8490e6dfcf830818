package com.galbemex.widget;

/**
 * Listener that a WindSpeedView keeps for wind speed changes; the view stores it and hands it back
 * through getListener.
 */
public interface OnWindSpeedChangeListener {
    /** A tap picked speedMode: 0 auto, 1 silent, 2 max (3 when the tap hit no zone). */
    void onWindSpeedChanged(int speedMode);
}
