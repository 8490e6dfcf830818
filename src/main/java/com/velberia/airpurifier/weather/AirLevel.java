/*
 * Ranks air quality from NONE through SERIOUS and maps each level to an index.
 */
package com.velberia.airpurifier.weather;

/**
 * 空气质量等级
 *
 * 共有{NONE, GREAT, GOOD, MILD, MODERATE, SEVERE, SERIOUS}七种情况
 */
public enum AirLevel {
    NONE, GREAT, GOOD, MILD, MODERATE, SEVERE, SERIOUS;

    /**
     * 把等级转成1-6的数字表示
     *
     * @return 返回1-6的数字，NONE时会返回-1.
     */
    public int getIndex() {
        int index;
        // Every index equals its constant's ordinal except NONE, which is -1 rather than 0; the
        // explicit switch keeps the indices fixed even if the constants are reordered.
        switch (this) {
            case GREAT:
                index = 1;
                break;
            case GOOD:
                index = 2;
                break;
            case MILD:
                index = 3;
                break;
            case MODERATE:
                index = 4;
                break;
            case SEVERE:
                index = 5;
                break;
            case SERIOUS:
                index = 6;
                break;
            case NONE:
            default:
                index = -1;
                break;
        }

        return index;
    }
}
