/*
 * Owns the score.db SQLite file at schema version 1 and creates its tables on first open. onCreate
 * makes score_detail for individual entries and score_total for running sums. It then seeds
 * score_total with one zeroed row per action, which later UPDATE statements need as a row to
 * change. Upgrades only log; downgrades log and then fall back to the default behavior.
 */
package com.velberia.airpurifier.score;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cm.base.log.Logger;

/**
 * Score DB Helper.
 *
 */
public class ScoreDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = ScoreDatabaseHelper.class.getSimpleName();

    public ScoreDatabaseHelper(Context context) {
        // Changing the version number here makes the next open of an existing file call onUpgrade
        // or onDowngrade.
        this(context, "score.db", null, 1);
    }

    public ScoreDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info(TAG, "onCreate");
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE if not exists ");
        sb.append("score_detail");
        sb.append("(");
        sb.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("category").append(" INTEGER,");
        sb.append("amount").append(" INTEGER DEFAULT 0,");
        sb.append("create_at").append(" LONG,");
        sb.append("expire_date").append(" LONG,");
        sb.append("device_id").append(" TEXT DEFAULT NULL,");
        sb.append("remark").append(" TEXT DEFAULT NULL,");
        sb.append("status").append(" INTEGER");
        sb.append(")");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("CREATE TABLE if not exists ").append("score_total").append("(");
        sb.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("action").append(" INTEGER,");
        sb.append("amount").append(" INTEGER DEFAULT 0");
        sb.append(")");
        db.execSQL(sb.toString());

        // Runs within the same onCreate call, so a new database never exists without its two total
        // rows.
        insertInitialTotals(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Currently no upgrade.
        Logger.info(TAG, "onUpgrade, oldVersion: %s; newVersion: %s", oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Currently no downgrade.
        Logger.info(TAG, "onDowngrade, oldVersion: %s; newVersion: %s", oldVersion, newVersion);
        // SQLiteOpenHelper's default onDowngrade throws, so opening a file stored at a newer
        // version fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    // one zeroed total row per score action
    private void insertInitialTotals(SQLiteDatabase db) {
        String sql = String.format("INSERT INTO '%s'('%s', '%s') VALUES (?, ?);",
                "score_total", "action", "amount");
        // GET is seeded first, then EXCHANGE. Both start at 0, so a fresh database has a usable
        // score of 0.
        db.execSQL(sql, new Object[] {ScoreAction.GET.ordinal(), 0});
        db.execSQL(sql, new Object[] {ScoreAction.EXCHANGE.ordinal(), 0});
    }
}
