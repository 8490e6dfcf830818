/*
 * Two callbacks, onShow and onHide, for a show or hide change.
 */
package com.velberia.airpurifier.view;

public interface OnHoverStateListener {
    public void onShow();
    public void onHide();
}
