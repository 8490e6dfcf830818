/*
 * Records a coupon exchange on the score worker thread. It writes one EXCHANGE_COUPON detail row
 * and updates the EXCHANGE total inside one transaction, so neither change lands without the
 * other. The amount arrives already negative from ScoreManager.exchangeCoupon.
 */
package com.velberia.airpurifier.score;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cm.base.log.Logger;

class ExchangeCouponTask implements Runnable {
    final ScoreManager manager;
    final int amount;
    final ExchangeCallback callback;

    ExchangeCouponTask(ScoreManager manager, int amount, ExchangeCallback callback) {
        this.manager = manager;
        this.amount = amount;
        this.callback = callback;
    }

    @Override
    public void run() {
        SQLiteDatabase db = null;
        try {
            db = manager.dbHelper.getWritableDatabase();
            db.beginTransaction();

            manager.dao.insertDetail(db,
                    ScoreCategory.EXCHANGE_COUPON, amount, System.currentTimeMillis(), 0, null, null, ScoreStatus.NORMAL);
            manager.dao.updateTotal(db, ScoreAction.EXCHANGE, amount);
            db.setTransactionSuccessful();

            if (callback != null) {
                // This runs before closeDatabase calls endTransaction, so the callback fires while
                // the transaction is still open.
                callback.onExchanged(true);
            }
        } catch (SQLiteException e) {
            Logger.debug(ScoreManager.TAG, "exchangeCoupon failed", e);
            if (callback != null) {
                callback.onExchanged(false);
            }
        } finally {
            manager.closeDatabase(db, true);
        }
    }
}
