/*
 * Shows the bonus explanation screen. onCreate inflates the layout, and initViews sets the
 * navigation title and gives the return frame a BonusExplainBackClickListener bound to this
 * activity.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.stats.ViewUtils;

/**
 * 拿礼券说明.
 */
public class ActivityBonusExplain extends AirpurifierBaseActivity {
    /**
     * 标题.
     */
    private TextView titleText;
    /**
     * 返回按钮.
     */
    private View backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_explain);
        initViews();
    }

    /**
     * 初始化.
     */
    private void initViews() {
        // The view found here is cast to TextView, so the layout's navigation title view must be a
        // TextView.
        titleText = (TextView)ViewUtils.findView(this, R.id.textViewNavigationTitle);
        titleText.setText(getString(R.string.bonus_explain_title));
        backView = ViewUtils.findView(this, R.id.FrameLayoutReturn);
        backView.setOnClickListener(new BonusExplainBackClickListener(this));
    }
}
