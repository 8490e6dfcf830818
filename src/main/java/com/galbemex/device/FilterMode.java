/*
 * Lists three filter modes with the integer codes 1, 2 and 3. fromValue maps a code back to its
 * mode. Any other code, such as 0 or 4, logs a warning and gives NORMAL.
 */
package com.galbemex.device;

import com.cm.base.log.Logger;

public enum FilterMode {

    NORMAL(1),
    FORMALDEHYDE(2),
    WASHABLE(3);

    private int value;

    private FilterMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static FilterMode fromValue(int value) {
        FilterMode returnValue = NORMAL;
        switch (value) {
            case 1:
                returnValue = NORMAL;
                break;
            case 2:
                returnValue = FORMALDEHYDE;
                break;
            case 3:
                returnValue = WASHABLE;
                break;
            default:
                Logger.warn("", "int value: " + value + " can't parse to ColatoriumType");
        }
        return returnValue;
    }
}
