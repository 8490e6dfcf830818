/*
 * Shows a coupon code passed in the intent and lets the user copy it or open the shop. initViews
 * reads the "intent_extra_code" extra and closes the screen when it is missing or empty. The copy
 * and shop buttons each send a click report through ActivityBonusOfMine.reportBonus, with ids 6
 * and 7.
 */
package com.velberia.airpurifier.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.R;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.util.TaobaoShop;

public class ActivityBonusUseCoupons extends AirpurifierBaseActivity implements View.OnClickListener {

    private TextView mNavigationTitle;
    private TextView mCouponsCode;
    /**
     * The code without the formatted wrapper; the copy button puts this, not the displayed text,
     * on the clipboard.
     */
    private String mBareCouponsCode;
    private TextView mCouponsCodeHint;
    private Button mGoToTaobaoShop;
    private Button mCopy;
    private View mReturnView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupons_use);

        initViews();
    }

    private void initViews() {
        mNavigationTitle = (TextView) ViewUtils.findView(this, R.id.textViewNavigationTitle);

        mCouponsCode = (TextView) ViewUtils.findView(this, R.id.coupons_code);
        mCouponsCodeHint = (TextView) ViewUtils.findView(this, R.id.coupons_code2);

        mGoToTaobaoShop = (Button) ViewUtils.findView(this, R.id.go_to_taobao);
        mGoToTaobaoShop.setOnClickListener(this);

        mCopy = (Button) ViewUtils.findView(this, R.id.copy);
        mCopy.setOnClickListener(this);

        mNavigationTitle.setText(getString(R.string.coupons_use_title));
        mReturnView = ViewUtils.findView(this, R.id.FrameLayoutReturn);
        mReturnView.setOnClickListener(this);
        // Without a non-empty code nothing is filled in and finish() closes the activity, even
        // though the listeners are already set.
        Intent intent = getIntent();
        if (intent != null) {
            String code = intent.getStringExtra("intent_extra_code");
            if (!TextUtils.isEmpty(code)) {
                // The code appears twice: formatted into the coupons_code string, and bare in the
                // hint view.
                mCouponsCode.setText(String.format(getString(R.string.coupons_code), code));
                mCouponsCodeHint.setText(code);
                mBareCouponsCode = code;
                return;
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_taobao:
                TaobaoShop.openTaobaoShop(this);
                ActivityBonusOfMine.reportBonus(7);
                break;
            case R.id.copy:
                copyToClipboard(mBareCouponsCode);
                ActivityBonusOfMine.reportBonus(6);
                break;
            case R.id.FrameLayoutReturn:
                onBackPressed();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Puts a fixed prefix plus the code on the clipboard as plain text with no label. It counts
     * the presence of a primary clip afterwards as success, shows a matching toast and returns
     * that result.
     */
    private boolean copyToClipboard(String text) {
        boolean success = false;
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, "亲，我的滤网优惠编码是：" + text);
        clipboard.setPrimaryClip(clipData);

        if (clipboard.hasPrimaryClip()) {
            success = true;
            Toast.makeText(this, "优惠码 复制成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "复制失败", Toast.LENGTH_SHORT).show();
        }
        return success;
    }
}
