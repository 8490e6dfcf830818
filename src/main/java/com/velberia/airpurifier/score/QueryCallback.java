/*
 * Receives 0 with the list of ScoreItem rows on success, or -1 with a null list on a database
 * error.
 */
package com.velberia.airpurifier.score;

import java.util.List;

public interface QueryCallback {
    void onQueried(int errCode, List scores);
}
