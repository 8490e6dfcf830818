/*
 * The two bands getBand sorts a scanned network into.
 */
package com.velberia.airpurifier.util;

public enum WifiBand {
    _24G,
    _5G
}
