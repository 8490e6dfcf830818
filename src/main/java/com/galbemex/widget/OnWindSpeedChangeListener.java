package com.galbemex.widget;

/**
 * Listener that a WindSpeedView keeps for wind speed changes; the view stores it and hands it back
 * through getListener.
 */
public interface OnWindSpeedChangeListener {
}
