/*
 * Tells the caller, on the score worker thread, whether a coupon exchange succeeded.
 */
package com.velberia.airpurifier.score;

public interface ExchangeCallback {
    void onExchanged(boolean success);
}
