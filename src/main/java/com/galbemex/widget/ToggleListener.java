/*
 * Callbacks for power and mode changes, each flagged by whether the user caused it.
 */
package com.galbemex.widget;

public interface ToggleListener {
    void onPowerChanged(boolean isUserChange);

    void onModeChanged(boolean isUserChange);
}
