/*
 * Runnable that re-checks enterHomeIfReady on ActivityNoAccountLogin without changing stepFlags
 * itself.
 */
package com.velberia.airpurifier.activity;

class NoAccountLoginRefreshTask implements Runnable {
    final ActivityNoAccountLogin login;

    NoAccountLoginRefreshTask(ActivityNoAccountLogin activ) {
        login = activ;
    }

    @Override
    public void run() {
        login.enterHomeIfReady();
    }
}
