/*
 * Shows a non-cancelable dialog with a coupon code and two buttons. showCode stores the code and
 * builds the dialog from dialog_exchange, filling the code into the coupons_code format string.
 * show() only displays the dialog, so showCode must run first. Every click, including one on the
 * code text, ends in dismiss.
 */
package com.velberia.airpurifier.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.activity.ActivityBonusOfMine;
import com.velberia.airpurifier.activity.ActivityBonusUseCoupons;
import com.velberia.airpurifier.stats.ViewUtils;

public class CouponCodeDialog implements View.OnClickListener {

    private AlertDialog dialog;
    private Context context;
    private TextView codeView;
    private String code;
    private Button firstButton;
    private Button secondButton;

    public CouponCodeDialog(Context context) {
        this.context = context;
    }

    public void showCode(String code) {
        this.code = code;

        buildDialog();
    }

    private void buildDialog() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_exchange, null);

        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
        myAlertDialog.setView(view);

        codeView = (TextView) ViewUtils.findView(view, R.id.code);
        codeView.setText(String.format(context.getString(R.string.coupons_code), code));

        firstButton = (Button) ViewUtils.findView(view, R.id.btn_dialog1);
        secondButton = (Button) ViewUtils.findView(view, R.id.btn_dialog2);

        codeView.setOnClickListener(this);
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
            // The first button cancels the dialog and calls ActivityBonusOfMine.reportBonus with
            // 10.
            case R.id.btn_dialog1:
                dialog.cancel();
                ActivityBonusOfMine.reportBonus(10);
                break;

            case R.id.btn_dialog2:
                // The second button opens ActivityBonusUseCoupons with the code under the extra
                // intent_extra_code, then reports 11.
                Intent intent = new Intent(context, ActivityBonusUseCoupons.class);
                intent.putExtra("intent_extra_code", code);
                context.startActivity(intent);
                ActivityBonusOfMine.reportBonus(11);
                break;
        }

        // Reached for every listened view, so a tap on the code text only closes the dialog; after
        // the first button it follows cancel.
        dialog.dismiss();
    }


}
