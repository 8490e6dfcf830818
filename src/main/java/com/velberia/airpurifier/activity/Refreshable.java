/*
 * Single-method contract: refresh() takes no arguments and returns nothing.
 */
package com.velberia.airpurifier.activity;

public abstract interface Refreshable {
    public abstract void refresh();
}
