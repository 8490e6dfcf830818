/*
 * Holds a non-cancelable dialog built from the dialog_exchanging layout in the constructor, with
 * no click handlers set here, so it stays up until the owner calls dismiss(). show() and dismiss()
 * just forward to it and work as soon as the object exists.
 */
package com.velberia.airpurifier.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galbemex.R;

public class ExchangingDialog {
    private Context context;
    private AlertDialog dialog;

    public ExchangingDialog(Context context) {
        this.context = context;

        buildDialog();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void buildDialog() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_exchanging, null);

        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
        myAlertDialog.setView(view);

        dialog = myAlertDialog.create();
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }
}
