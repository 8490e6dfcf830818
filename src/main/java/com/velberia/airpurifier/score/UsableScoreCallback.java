/*
 * Receives the usable score total, or -1 when the database read failed.
 */
package com.velberia.airpurifier.score;

public interface UsableScoreCallback {
    void onScoreReceived(int amount);
}
