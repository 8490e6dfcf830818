/*
 * States a score entry can be in. Each is stored in the status column by its own integer value
 * rather than its ordinal.
 */
package com.velberia.airpurifier.score;

/**
 * Score status.
 *
 * 积分记录的状态
 */

public enum ScoreStatus {

    NORMAL(0), USED(1), DEPARTED(-1);

    private int value;

    ScoreStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static final ScoreStatus fromValue(int value) {
        ScoreStatus status;
        switch (value) {
            case 0:
                status = NORMAL;
                break;
            case 1:
                status = USED;
                break;
            // Any value other than 0 or 1, including -1, maps to DEPARTED.
            default:
                status = DEPARTED;
        }
        return status;
    }
}
