/*
 * Builds an AlertDialog from a custom layout with a title, a message and up to three buttons. Each
 * button is labelled with one key of the action map and bound to that key's action. The dialog is
 * created in the constructor, so show, dismiss, setCancelable and setOnDismissListener work right
 * after construction. CustomDialogClickListener reaches the package-private dialog field to close
 * it after running an action.
 */
package com.velberia.airpurifier.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.R;

import java.util.Map;

public class CustomDialog {
    /**
     * Keys must be Strings and values CustomDialogAction, or the casts in buildDialog throw. Each
     * entry becomes one button, in the map's iteration order.
     */
    private Map actions;
    private String message;
    private String title;
    private Context context;
    AlertDialog dialog;

    public CustomDialog(Context context, String title, String message, Map actions) {
        this.context = context;
        this.message = message;
        this.title = title;
        this.actions = actions;
        buildDialog();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void buildDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_customed, null);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setView(view);

        TextView messageView, titleView;
        titleView = (TextView) view.findViewById(R.id.dialog_customed_title);
        messageView = (TextView) view.findViewById(R.id.dialog_customed_message);
        titleView.setText(title);
        messageView.setText(message);

        Button[] buttons = new Button[3];
        buttons[0] = (Button) view.findViewById(R.id.btnDialog1);
        buttons[1] = (Button) view.findViewById(R.id.btnDialog2);
        buttons[2] = (Button) view.findViewById(R.id.btnDialog3);

        // index walks the three buttons, and each map entry takes the next one, so the map must
        // hold at most three entries.
        int index = 0;
        for (Object object : actions.keySet()) {
            String key = (String) object;
            buttons[index].setText(key);
            CustomDialogAction action = (CustomDialogAction) actions.get(key);
            buttons[index].setOnClickListener(new CustomDialogClickListener(this, action));
            // The entry reached last is drawn green; with two actions that is the second button.
            if (index == actions.size() - 1) {
                buttons[index].setTextColor(context.getResources().getColor(R.color.color_green));
            }
            index += 1;
        }

        // Buttons left over are removed from the layout: with two actions only the third is
        // hidden, and with none all three are.
        while (index < buttons.length) {
            buttons[index].setVisibility(View.GONE);
            index += 1;
        }

        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }
}
