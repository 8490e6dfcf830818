/*
 * Wraps another click listener so the dialog is dismissed first, then the wrapped listener runs
 * with the same view. Either one may be null and is then skipped.
 */
package com.velberia.airpurifier.activity;

import android.app.Dialog;
import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {

    final ActivityAddDevice device;
    final Dialog dialog;
    final View.OnClickListener listener;

    DialogDismissClickListener(ActivityAddDevice a, Dialog d, View.OnClickListener c) {
        this.device = a;
        this.dialog = d;
        this.listener = c;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
