/*
 * Selects one of the two score_total rows. Its ordinal is the stored action value, so the order of
 * constants must not change.
 */
package com.velberia.airpurifier.score;

public enum ScoreAction {
    GET, EXCHANGE
}
