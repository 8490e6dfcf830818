/*
 * Callback that receives a ScoreCategory and an integer value from the scoring flow.
 */
package com.velberia.airpurifier.stats;

import com.velberia.airpurifier.score.ScoreCategory;

public interface StatusCallback {
    void onStatus(ScoreCategory status, int value);
}
