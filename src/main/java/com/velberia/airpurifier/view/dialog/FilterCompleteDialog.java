/*
 * Shows a non-cancelable dialog from dialog_filter_complete, with its circular progress view set
 * to 100 and two buttons. The dialog is built in the constructor, so show() can be called right
 * away. Each button forwards to the FilterCompleteListener set through setListener, if any, and
 * then the dialog is cancelled.
 */
package com.velberia.airpurifier.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galbemex.R;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.view.CircleProgressViewFilterWithAnimation;

public class FilterCompleteDialog implements View.OnClickListener {

    private AlertDialog dialog;
    private Context context;
    private Button firstButton;
    private Button secondButton;
    private CircleProgressViewFilterWithAnimation progressView;
    private FilterCompleteListener listener;

    public FilterCompleteDialog(Context context, int filterLife) {
        this.context = context;

        buildDialog(filterLife);
    }

    /**
     * The listener is read at click time, so it may be set before or after show().
     */
    public void setListener(FilterCompleteListener listener) {
        this.listener = listener;
    }

    private void buildDialog(int filterLife) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_filter_complete, null);

        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
        myAlertDialog.setView(view);

        progressView = (CircleProgressViewFilterWithAnimation) ViewUtils.findView(view, R.id.circle_view);
        progressView.setProgress(100);

        firstButton = (Button) ViewUtils.findView(view, R.id.btn_dialog1);
        secondButton = (Button) ViewUtils.findView(view, R.id.btn_dialog2);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);

        dialog = myAlertDialog.create();
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog1:
                // A missing listener is allowed; the click then only closes the dialog.
                if (listener != null)
                    listener.onFirstButtonClick();
                break;

            case R.id.btn_dialog2:
                if (listener != null)
                    listener.onSecondButtonClick();
                break;
        }

        // Runs after the callback on every click, so the listener sees the dialog still open and
        // need not close it.
        dialog.cancel();
    }


}
