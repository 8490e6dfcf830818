/*
 * Callbacks an owner sets on AutoSwitchFragment to hear when that page resumes and pauses.
 */
package com.velberia.airpurifier.activity.adddevice;

public interface AutoSwitchPageListener {
    void onPaused();

    void onResumed();
}
