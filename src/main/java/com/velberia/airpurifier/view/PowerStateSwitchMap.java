/*
 * Table from PowerState ordinal to a switch case number, 1 for POWER_OFF and 2 for POWER_ON,
 * filled once in the static initializer.
 */
package com.velberia.airpurifier.view;

class PowerStateSwitchMap {
    static final int[] $SwitchMap$com$kingsoft$airpurifier$view$PowerState;

    static {
        $SwitchMap$com$kingsoft$airpurifier$view$PowerState = new int[PowerState.values().length];
        // Each NoSuchFieldError catch leaves that entry at 0 if the constant cannot be resolved at
        // run time.
        try {
            $SwitchMap$com$kingsoft$airpurifier$view$PowerState[PowerState.POWER_OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$kingsoft$airpurifier$view$PowerState[PowerState.POWER_ON.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}
