/*
 * Builds and runs the SQL for the two score tables, always on a database passed in by the caller,
 * so transactions and closing stay with the calling task. Detail rows go into score_detail and are
 * read back as pages of ScoreItem. Running totals live in score_total, one row per ScoreAction;
 * updateTotal adjusts them and queryTotal reads them. Category is stored by ordinal and status by
 * its own value.
 */
package com.velberia.airpurifier.score;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cm.base.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScoreDao {
    private static final String TAG = ScoreDao.class.getSimpleName();

    ScoreDao() {
        Logger.info(TAG, "ScoreDB construct");
    }

    long insertDetail(SQLiteDatabase db,
                      ScoreCategory category, int amount, long createAt, long expireDate,
                      String deviceId, String remark, ScoreStatus status) {
        ContentValues values = new ContentValues();
        values.put("category", category.ordinal());
        values.put("amount", amount);
        values.put("create_at", createAt);
        values.put("expire_date", expireDate);
        values.put("device_id", deviceId);
        values.put("remark", remark);
        values.put("status", status.getValue());
        // SQLiteDatabase.insert returns the new row id, or -1 if the row could not be inserted.
        return db.insert("score_detail", null, values);
    }

    List queryDetails(SQLiteDatabase db, int start, int count) {
        List details = new ArrayList();
        // The two placeholders are the offset and then the limit, in SQLite's LIMIT form. Rows
        // with equal create_at have no defined order.
        String sql = String.format("SELECT * FROM %s WHERE 1 ORDER BY %s DESC LIMIT ?, ? ",
                "score_detail", "create_at");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(start), String.valueOf(count)});
        if (cursor != null && cursor.moveToFirst()) {
            int _id = cursor.getColumnIndex("id");
            int category = cursor.getColumnIndex("category");
            int amount = cursor.getColumnIndex("amount");
            int createAt = cursor.getColumnIndex("create_at");
            int expireDate = cursor.getColumnIndex("expire_date");
            int deviceId = cursor.getColumnIndex("device_id");
            int remark = cursor.getColumnIndex("remark");
            int status = cursor.getColumnIndex("status");
            do {
                ScoreItem item = new ScoreItem();
                item.setId(cursor.getInt(_id));
                // A stored category outside the enum's range throws ArrayIndexOutOfBoundsException
                // here.
                item.setCategory(ScoreCategory.values()[cursor.getInt(category)]);
                item.setAmount(cursor.getInt(amount));
                item.setCreateAt(cursor.getLong(createAt));
                item.setExpireDate(cursor.getLong(expireDate));
                item.setDeviceId(cursor.getString(deviceId));
                item.setRemark(cursor.getString(remark));
                // fromValue turns any unknown number into DEPARTED rather than failing.
                item.setStatus(ScoreStatus.fromValue(cursor.getInt(status)));
                details.add(item);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        return details;
    }

    void updateTotal(SQLiteDatabase db, ScoreAction action, int step) {
        // step is added as a signed number, so a negative step lowers the total; e.g. step -30 on
        // an EXCHANGE total of -10 leaves -40. If no row matches the action, nothing changes and
        // no error is raised.
        String sql = String.format(Locale.US, "UPDATE %s SET %s = %s + %d WHERE %s = %d",
                "score_total", "amount",
                "amount", step,
                "action", action.ordinal());
        db.execSQL(sql);
    }

    /**
     * Returns the amount of the first row for the action, or 0 when there is no such row.
     */
    int queryTotal(SQLiteDatabase db, ScoreAction action) {
        Cursor cursor = db.query("score_total", null,
                String.format("%s=?", "action"), new String[]{String.valueOf(action.ordinal())},
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int amount = cursor.getColumnIndex("amount");
            int total = cursor.getInt(amount);
            cursor.close();
            return total;
        }
        if (cursor != null) {
            cursor.close();
        }
        return 0;
    }
}
