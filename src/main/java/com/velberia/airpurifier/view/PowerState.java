/*
 * Two power states; PowerStateSwitchMap maps their ordinals to case numbers.
 */
package com.velberia.airpurifier.view;

public enum PowerState {
    POWER_OFF, POWER_ON
}
