/*
 * Fourth instruction page of the filter-change wizard: it draws the step indicator, wires the
 * next, back-off and return buttons, and reads the device id. Next moves to the activity's
 * helpFragment, back-off pops to the previous page, and return finishes the activity. All three
 * report statusCode16 with modeCode14, and opening the page sends its own report.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galbemex.R;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public class FilterStepFourFragment extends FilterChangeBaseFragment {
    private String deviceId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_filter_step_four;
    }

    @Override
    protected void initViews(View view) {
        ShowStepsViewGroup stepImageGroup = (ShowStepsViewGroup) ViewUtils.findView(view, R.id.step_pic_lyt);
        Bundle args = getArguments();
        boolean fromWash = args.getBoolean("fromWash");
        // The wash flow has one more step: 5 from wash, otherwise 4, for both setMax and updateSteps.
        if (fromWash) {
            stepImageGroup.setMax(5);
            stepImageGroup.updateSteps(5);
        } else {
            stepImageGroup.setMax(4);
            stepImageGroup.updateSteps(4);
        }
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        Button nextStepButton = (Button) view.findViewById(R.id.next_step);
        nextStepButton.setOnClickListener(this);
        Button backOffButton = (Button) ViewUtils.findView(view, R.id.back_off);
        backOffButton.setOnClickListener(this);
        // deviceId is read before the opening report below, which sends it.
        deviceId = args.getString("did");

        LbapReporter.reportChangeFilter(0, FilterChangeActivity.modeCode14, 1, FilterChangeActivity.openTimestamp, deviceId,0, FilterChangeActivity.filterRemaining, FilterChangeActivity.filterLifeDays);
    }

    @Override
    public void onButtonClicked(int viewId) {
        switch (viewId) {
            case R.id.next_step:
                // helpFragment receives this page's arguments through addFragment and reports with
                // return op 2.
                addFragment(getFilterActivity().helpFragment, FilterChangeActivity.statusCode16, FilterChangeActivity.modeCode14, deviceId, 2);
                break;
            case R.id.back_off:
                // This uses the base backWithReport, which reports with return op 9.
                backWithReport(FilterChangeActivity.statusCode16, FilterChangeActivity.modeCode14, deviceId);
                break;
            case R.id.FrameLayoutReturn:
                finishWithReport(FilterChangeActivity.statusCode16, FilterChangeActivity.modeCode14, deviceId);
                break;
        }
    }
}
