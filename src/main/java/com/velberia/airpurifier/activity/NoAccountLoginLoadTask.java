/*
 * Runnable that calls loadCityCodeFromFile on ActivityNoAccountLogin on whichever thread runs it.
 */
package com.velberia.airpurifier.activity;

class NoAccountLoginLoadTask implements Runnable {
    final ActivityNoAccountLogin login;

    NoAccountLoginLoadTask(ActivityNoAccountLogin activ) {
        login = activ;
    }

    @Override
    public void run() {
        login.loadCityCodeFromFile();
    }
}
