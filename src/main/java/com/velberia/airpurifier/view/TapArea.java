package com.velberia.airpurifier.view;

public enum TapArea {
    /**
     * Tap regions; MotorCardGestureListener sends only UP and DOWN.
     */
    UP, DOWN, BUTTON,
}
