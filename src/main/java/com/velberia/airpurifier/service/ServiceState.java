package com.velberia.airpurifier.service;

/**
 * Whether the app is in the foreground or background, carried by signal 1000.
 */
public enum ServiceState {
    NONE,
    FOREGROUND,
    BACKGROUND
}
