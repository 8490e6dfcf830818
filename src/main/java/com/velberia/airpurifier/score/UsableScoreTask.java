/*
 * Computes the usable score on the score worker thread by reading both action totals in one
 * transaction and adding them. Exchanged scores are stored as negative numbers, so the sum is the
 * amount earned minus the amount spent.
 */
package com.velberia.airpurifier.score;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cm.base.log.Logger;

class UsableScoreTask implements Runnable {
    final ScoreManager manager;
    final UsableScoreCallback callback;

    UsableScoreTask(ScoreManager manager, UsableScoreCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        SQLiteDatabase db = null;
        try {
            db = manager.dbHelper.getReadableDatabase();
            db.beginTransaction();
            int get = manager.dao.queryTotal(db, ScoreAction.GET);
            int exchange = manager.dao.queryTotal(db, ScoreAction.EXCHANGE);
            db.setTransactionSuccessful();

            // e.g. GET 120 and EXCHANGE -50 give 70.
            int amount = get + exchange;
            Logger.info(ScoreManager.TAG, "usable score: %d", amount);
            if (callback != null) {
                callback.onScoreReceived(amount);
            }
        } catch (SQLiteException e) {
            Logger.debug(ScoreManager.TAG, "getUsableScore failed", e);
            if (callback != null) {
                callback.onScoreReceived(-1);
            }
        } finally {
            // A transaction was begun above, so closeDatabase must be told to end it.
            manager.closeDatabase(db, true);
        }
    }
}
