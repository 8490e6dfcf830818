/*
 * Runnable that marks its step by setting bit 0x20 in the activity's stepFlags. It logs the flags
 * in binary, then asks the activity to enter home if every needed step is done.
 */
package com.velberia.airpurifier.activity;

import com.cm.base.log.Logger;

class NoAccountLoginRankTask implements Runnable {
    final ActivityNoAccountLogin login;

    NoAccountLoginRankTask(ActivityNoAccountLogin activ) {
        login = activ;
    }

    @Override
    public void run() {
        login.stepFlags |= 0x20;

        Logger.debug("ActivityNoAccountLogin", "updateRankInfo ok： " + Integer.toBinaryString(login.stepFlags));
        login.enterHomeIfReady();
    }
}
