/*
 * Callback that runs when its CustomDialog button is tapped.
 */
package com.velberia.airpurifier.view;

public interface CustomDialogAction {
    void perform();
}
