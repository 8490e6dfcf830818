/*
 * Reads one page of score detail rows, newest first, on the score worker thread and hands them to
 * the callback. It starts no transaction because it only reads, which is why closeDatabase is told
 * not to end one.
 */
package com.velberia.airpurifier.score;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cm.base.log.Logger;

import java.util.List;

class QueryScoresTask implements Runnable {
    final ScoreManager manager;
    final int startIndex;
    final int count;
    final QueryCallback callback;

    QueryScoresTask(ScoreManager manager, int start, int count, QueryCallback callback) {
        this.manager = manager;
        this.startIndex = start;
        this.count = count;
        this.callback = callback;
    }

    @Override
    public void run() {
        SQLiteDatabase db = null;
        try {
            db = manager.dbHelper.getReadableDatabase();
            // startIndex is the number of rows to skip and count is the page size; e.g. 20 and 10
            // return the 21st to 30th newest rows, or an empty list past the end.
            List data = manager.dao.queryDetails(db, startIndex, count);
            Logger.info(ScoreManager.TAG, "score items count: %d", data.size());

            if (callback != null) {
                callback.onQueried(0, data);
            }
        } catch (SQLiteException e) {
            Logger.debug(ScoreManager.TAG, "queryScoreItems failed", e);
            if (callback != null) {
                callback.onQueried(-1, null);
            }
        } finally {
            manager.closeDatabase(db, false);
        }
    }
}
