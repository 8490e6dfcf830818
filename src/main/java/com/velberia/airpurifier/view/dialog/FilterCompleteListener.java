/*
 * Callbacks for FilterCompleteDialog's two buttons, invoked before the dialog closes.
 */
package com.velberia.airpurifier.view.dialog;

public interface FilterCompleteListener {

    void onSecondButtonClick();

    void onFirstButtonClick();
}
