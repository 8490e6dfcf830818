package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.model.CouponItem;

/**
 * Carries an exchange result from the thread that reported it to the bonus screen's main thread.
 */
class ExchangeResultTask implements Runnable {

    final ActivityBonusOfMine activity;
    final int errorCode;
    final CouponItem item;

    ExchangeResultTask(ActivityBonusOfMine a, int errorCode, CouponItem item) {
        this.activity = a;
        this.errorCode = errorCode;
        this.item = item;
    }

    @Override
    public void run() {
        activity.showExchangeResult(errorCode, item);
    }
}
