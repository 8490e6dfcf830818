/*
 * Holds the function code and three values that reportShare writes into the function, value1,
 * value2 and value3 fields.
 */
package com.velberia.airpurifier.stats;

public class ShareParams {
    public int function;
    public int value1;
    public int value2;
    public int value3;

    public ShareParams(int function, int value1, int value2, int value3) {
        this.function = function;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }
}
