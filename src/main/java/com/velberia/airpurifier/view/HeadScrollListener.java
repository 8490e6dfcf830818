/*
 * Declares one callback, onScroll, taking a single int argument.
 */
package com.velberia.airpurifier.view;

public interface HeadScrollListener {
    void onScroll(int i);
}
