/*
 * Washing-filter guide built on BaseStepFragmentActivity: onCreate sets the layout and title bar,
 * chains five step fragments on first creation only, and calls start on every creation. The back
 * arrow in the title bar gets WashingFilterDoneClickListener, and setResultCode passes a leave
 * code through to reportStep.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.activity.adddevice.FirstStepFragment;
import com.velberia.airpurifier.activity.adddevice.FourthStepFragment;
import com.velberia.airpurifier.activity.adddevice.SecondStepFragment;
import com.velberia.airpurifier.activity.adddevice.ThirdStepFragment;
import com.velberia.airpurifier.activity.adddevice.WashFilterDoneFragment;
import com.velberia.airpurifier.stats.ViewUtils;

/**
 * 洗滤网的指引页面
 */
public class WashingFilterActivity extends BaseStepFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_washing_filter);
        initTitleBar();

        // 初始化仅在第一次进入Activity时
        if (savedInstanceState == null) {
            // Skipped when savedInstanceState is non-null, so a recreated activity does not build
            // the step chain a second time.
            initSteps();
        }
        // Called on every creation, whether or not the steps were just chained.
        start();
    }

    @Override
    protected int getLayoutId() {
        // Returns the view id R.id.content rather than a layout resource.
        return R.id.content;
    }

    private void initSteps() {
        // 首尾共5页
        setFirstStep(new FirstStepFragment())
                .addNextStep(new SecondStepFragment())
                .addNextStep(new ThirdStepFragment())
                .addNextStep(new FourthStepFragment())
                .addNextStep(new WashFilterDoneFragment());
        setMaxSteps(4);
    }
    
    /**
     * Records how the guide was left (3: the back arrow) as a step report.
     */
    void setResultCode(int code) {
        reportStep(code);
    }

    private void initTitleBar() {
      TextView textView = (TextView)ViewUtils.findView(this, R.id.textViewNavigationTitle);
      // Title text comes from a string resource, not from the step currently shown.
      textView.setText(R.string.clean_step_back_arrow_text);
      View returnView = ViewUtils.findView(this, R.id.FrameLayoutReturn);
      // The listener receives this activity, so it can call setResultCode and act on the guide
      // when the back arrow is tapped.
      returnView.setOnClickListener(new WashingFilterDoneClickListener(this));
    }
}
