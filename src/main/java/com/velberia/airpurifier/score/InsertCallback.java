/*
 * Receives the new row id, or -1 on a database error, along with the category and amount that were
 * inserted.
 */
package com.velberia.airpurifier.score;

public interface InsertCallback {
    void onInserted(long rowId, ScoreCategory category, int amount);
}
