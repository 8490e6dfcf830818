/*
 * Reset step of the filter-change flow. The fromWash argument chooses the step indicator and the
 * first value each button reports. initViews also sends one modeCode13 report as soon as the view
 * is built. Next continues to the activity's status fragment, while back and return report and
 * leave.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;

import com.galbemex.R;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public class FilterResetFragment extends FilterChangeBaseFragment {
    private String deviceId;
    /**
     * Read once in initViews and used again on every click.
     */
    private boolean fromWash;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_filter_step_three;
    }

    @Override
    protected void initViews(View view) {
        // A missing fromWash argument reads as false, so the plain path is taken.
        fromWash = getArguments().getBoolean("fromWash");
        ShowStepsViewGroup stepsViewGroup = (ShowStepsViewGroup) ViewUtils.findView(view, R.id.step_pic_lyt);
        // Example: on the wash path the bar shows step 4 of 5, and on the plain path step 3 of 4.
        if (fromWash) {
            stepsViewGroup.setMax(5);
            stepsViewGroup.updateSteps(4);
        } else {
            stepsViewGroup.setMax(4);
            stepsViewGroup.updateSteps(3);
        }

        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        Button resetBtn = (Button) view.findViewById(R.id.next_step);
        resetBtn.setOnClickListener(this);
        Button backOff = (Button) ViewUtils.findView(view, R.id.back_off);
        backOff.setOnClickListener(this);

        deviceId = getArguments().getString("did");

        // This report is sent each time the view is built, using the counters and timestamp shared
        // on FilterChangeActivity.
        LbapReporter.reportChangeFilter(0,
                FilterChangeActivity.modeCode13, 1, FilterChangeActivity.openTimestamp, deviceId, 0, FilterChangeActivity.filterRemaining, FilterChangeActivity.filterLifeDays);

    }

    @Override
    public void onButtonClicked(int resId) {
        switch (resId) {
            case R.id.next_step:
                // Both paths continue to step four (statusFragment). Only the reported status differs:
                // statusCode16 on the wash path, statusCode15 otherwise.
                if (fromWash) {
                    addFragment(getFilterActivity().statusFragment, FilterChangeActivity.statusCode16, FilterChangeActivity.modeCode13,
                            deviceId, 2);
                } else {
                    addFragment(getFilterActivity().statusFragment, FilterChangeActivity.statusCode15, FilterChangeActivity.modeCode13,
                            deviceId, 2);
                }
                break;
            case R.id.back_off:
                // On the wash path, back and return pass modeCode17 as the first report value. The
                // plain path passes statusCode15.
                if (fromWash) {
                    backWithReport(FilterChangeActivity.modeCode17, FilterChangeActivity.modeCode13, deviceId);
                } else {
                    backWithReport(FilterChangeActivity.statusCode15, FilterChangeActivity.modeCode13, deviceId);
                }
                break;
            case R.id.FrameLayoutReturn:
                if (fromWash) {
                    finishWithReport(FilterChangeActivity.modeCode17, FilterChangeActivity.modeCode13, deviceId);
                } else {
                    finishWithReport(FilterChangeActivity.statusCode15, FilterChangeActivity.modeCode13, deviceId);
                }
                break;
            default:
                break;
        }
    }
}
