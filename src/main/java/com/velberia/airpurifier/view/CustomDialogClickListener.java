/*
 * Click handler for one CustomDialog button: it runs the action, then dismisses the owning dialog,
 * so any dismiss listener fires after the action.
 */
package com.velberia.airpurifier.view;

import android.view.View;

class CustomDialogClickListener implements View.OnClickListener {
    final CustomDialogAction action;

    final CustomDialog owner;

    CustomDialogClickListener(CustomDialog owner, CustomDialogAction action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        action.perform();
        owner.dialog.dismiss();
    }
}
