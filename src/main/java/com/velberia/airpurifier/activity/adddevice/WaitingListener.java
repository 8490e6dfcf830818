/*
 * Adds onProgress, which receives the progress values WaitingFragment forwards.
 */
package com.velberia.airpurifier.activity.adddevice;

public interface WaitingListener extends StateListener {
    void onProgress(int progress);
}
