/*
 * Single callback carrying the TapArea a tap landed in.
 */
package com.velberia.airpurifier.view;

public interface OnTapListener {
    void onTap(TapArea tapArea);
}
