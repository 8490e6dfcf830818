/*
 * Entry point for the score store. Each public call wraps its arguments in a task and posts it to
 * one worker thread, so all database work runs off the caller's thread and in posting order. The
 * tasks reach back into the package-private dbHelper and dao fields and finish with closeDatabase.
 * Results come back only through the callbacks, which run on the worker thread.
 */
package com.velberia.airpurifier.score;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Manager of Scores.
 *
 */
public class ScoreManager {
    static final String TAG = ScoreManager.class.getSimpleName();

    ScoreDatabaseHelper dbHelper;
    ScoreDao dao;

    private HandlerThread workerThread;
    private Handler handler;

    public ScoreManager(Context context) {
        dbHelper = new ScoreDatabaseHelper(context);
        dao = new ScoreDao();

        workerThread = new HandlerThread("DB-Worker");
        // Not a daemon, so this thread keeps running until its looper is quit.
        workerThread.setDaemon(false);
        workerThread.start();
        handler = new Handler(workerThread.getLooper());
    }

    public void recordFirstBind(int amount, String deviceId, InsertCallback callback) {
        insertScore(ScoreCategory.FIRST_BIND_DEVICE, amount, System.currentTimeMillis(), 0, deviceId, null,
                ScoreStatus.NORMAL, callback);
    }

    public void recordDeviceUse(int score, String deviceId, int duration, InsertCallback callback) {
        // The usage duration is kept as text in the remark column.
        insertScore(ScoreCategory.USE_DEVICE, score, System.currentTimeMillis(), 0, deviceId, String.valueOf(duration),
                ScoreStatus.NORMAL, callback);
    }

    public void recordOpenApp(int score, final InsertCallback callback) {
        insertScore(ScoreCategory.OPEN_APPLICATION, score, System.currentTimeMillis(), 0, null, null,
                ScoreStatus.NORMAL, callback);
    }

    public void insertScore(ScoreCategory category, int amount, long createAt, long expireDate,
                            String deviceId, String remark, ScoreStatus status, InsertCallback callback) {
        post(new InsertScoreTask(this,
                category, amount, createAt, expireDate, deviceId, remark, status, callback));
    }

    public void queryScores(int start, int count, QueryCallback callback) {
        post(new QueryScoresTask(this, start, count, callback));
    }

    public void exchangeCoupon(int amount, ExchangeCallback callback) {
        // exchanged scores are stored as negative amounts
        if (amount > 0) {
            // e.g. 30 becomes -30. Zero and negative amounts pass through unchanged, so
            // UsableScoreTask can simply add the two totals.
            amount = -amount;
        }
        post(new ExchangeCouponTask(this, amount, callback));
    }

    public void queryUsableScore(UsableScoreCallback callback) {
        post(new UsableScoreTask(this, callback));
    }

    private void post(Runnable task) {
        handler.post(task);
    }

    /**
     * end must be true only when the caller began a transaction, because endTransaction without
     * one throws.
     */
    void closeDatabase(SQLiteDatabase db, boolean end) {
        if (db != null) {
            if (end) {
                db.endTransaction();
            }
            db.close();
        }
    }
}
