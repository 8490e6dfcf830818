/*
 * Runnable wrapper that calls requestBonusData on ActivityBonusOfMine, so the request can be
 * scheduled and run later.
 */
package com.velberia.airpurifier.activity;

class BonusOfMineRefreshTask implements Runnable {

    final ActivityBonusOfMine mine;

    BonusOfMineRefreshTask(ActivityBonusOfMine a) {
        this.mine = a;
    }

    @Override
    public void run() {
        mine.requestBonusData();
    }
}
