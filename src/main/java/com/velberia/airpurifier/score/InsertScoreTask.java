/*
 * Adds one earned score on the score worker thread. Inside one transaction it writes a detail row
 * with all the given fields and adds the amount to the GET total. On success the callback gets the
 * new row id; on a SQLiteException it gets -1. The finally block always ends the transaction and
 * closes the database.
 */
package com.velberia.airpurifier.score;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cm.base.log.Logger;

class InsertScoreTask implements Runnable {
    final ScoreManager manager;
    final ScoreCategory category;
    final ScoreStatus status;
    final int amount;
    final long createAt;
    final long expireDate;
    final String deviceId;
    final String remark;
    final InsertCallback callback;

    InsertScoreTask(ScoreManager manager,
                    ScoreCategory category, int amount, long createAt, long expireDate,
                    String deviceId, String remark, ScoreStatus status, InsertCallback callback) {
        this.manager = manager;
        this.category = category;
        this.amount = amount;
        this.createAt = createAt;
        this.expireDate = expireDate;
        this.deviceId = deviceId;
        this.remark = remark;
        this.status = status;
        this.callback = callback;
    }

    @Override
    public void run() {
        SQLiteDatabase db = null;
        try {
            db = manager.dbHelper.getWritableDatabase();
            db.beginTransaction();
            long rowId = manager.dao.insertDetail(db,
                    category, amount, createAt, expireDate, deviceId, remark, status);
            // Adds to the single GET total row seeded when the database was created; e.g.
            // inserting 5 when the total is 20 makes it 25.
            manager.dao.updateTotal(db, ScoreAction.GET, amount);
            db.setTransactionSuccessful();
            
            Logger.info(ScoreManager.TAG, "new score item: %d", rowId);

            if (callback != null) {
                callback.onInserted(rowId, category, amount);
            }
        } catch (SQLiteException e) {
            Logger.debug(ScoreManager.TAG, "insertScoreItem failed", e);
            if (callback != null) {
                callback.onInserted(-1, category, amount);
            }
        } finally {
            // true makes closeDatabase call endTransaction, which commits only if
            // setTransactionSuccessful was reached and rolls back otherwise.
            manager.closeDatabase(db, true);
        }
    }
}
