package com.velberia.airpurifier.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * A titled question with one button per map entry (label to View.OnClickListener), laid out in
 * the map's order. A button closes the dialog, then runs its action. Callers show it through the
 * dialog field.
 */
public class ConfirmDialog {
    public AlertDialog dialog;

    public ConfirmDialog(Context context, String title, String message, Map buttons) {
        LinearLayout buttonBar = new LinearLayout(context);
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setView(buttonBar).create();
        for (Object label : buttons.keySet()) {
            Button button = new Button(context);
            button.setText((String) label);
            button.setOnClickListener(new ButtonAction((View.OnClickListener) buttons.get(label)));
            buttonBar.addView(button, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private class ButtonAction implements View.OnClickListener {
        private final View.OnClickListener action;

        ButtonAction(View.OnClickListener action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (action != null) {
                action.onClick(v);
            }
        }
    }
}
