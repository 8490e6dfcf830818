/*
 * Second step of the filter-change flow. initViews reads did and fromWash, shows step 2 out of 5
 * or 4, connects the buttons and sends a modeCode12 report. Next leads to the info fragment on the
 * wash path or the reset fragment otherwise. Return and back report and leave.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;

import com.galbemex.R;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public class FilterSettingsFragment extends FilterChangeBaseFragment {
    private String deviceId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_filter_step_two;
    }

    @Override
    protected void initViews(View view) {
        getArguments().getInt("filterType");
        deviceId = getArguments().getString("did");

        ShowStepsViewGroup stepsViewGroup = (ShowStepsViewGroup) ViewUtils.findView(view, R.id.step_pic_lyt);
        // A missing fromWash argument reads as false.
        boolean fromWash = getArguments().getBoolean("fromWash");
        if (fromWash) {
            stepsViewGroup.setMax(5);
        } else {
            stepsViewGroup.setMax(4);
        }
        // Step 2 on both paths; only the total differs.
        stepsViewGroup.updateSteps(2);

        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        Button nextStep = (Button) view.findViewById(R.id.next_step);
        nextStep.setOnClickListener(this);

        Button backOff = (Button) ViewUtils.findView(view, R.id.back_off);
        backOff.setOnClickListener(this);

        LbapReporter.reportChangeFilter(0,
                FilterChangeActivity.modeCode12, 1, FilterChangeActivity.openTimestamp, deviceId, 0, FilterChangeActivity.filterRemaining, FilterChangeActivity.filterLifeDays);
    }

    @Override
    public void onButtonClicked(int resId) {
        switch (resId) {
            case R.id.FrameLayoutReturn:
                finishWithReport(FilterChangeActivity.statusCode14, FilterChangeActivity.modeCode12, deviceId);
                break;
            case R.id.next_step:
                // fromWash is read from the arguments again at click time. Example: the wash path
                // runs settings, then info, then reset; the plain path skips info.
                if (getArguments().getBoolean("fromWash")) {
                    addFragment(getFilterActivity().infoFragment, FilterChangeActivity.statusCode14, FilterChangeActivity.modeCode12, deviceId, 2);
                }else {
                    addFragment(getFilterActivity().resetFragment, FilterChangeActivity.statusCode14, FilterChangeActivity.modeCode12, deviceId, 2);
                }
                break;
            case R.id.back_off:
                // Back reports statusCode15 with modeCode11. Return and next use statusCode14 with
                // modeCode12.
                backWithReport(FilterChangeActivity.statusCode15, FilterChangeActivity.modeCode11, deviceId);
                break;
            default:
                break;
        }
    }
}
