/*
 * One step of the filter-change flow. initViews reads filterType and did from the arguments, sets
 * the step indicator, and sends the return, next and back clicks to this fragment. onButtonClicked
 * then reports statusCode15 with modeCode17 while it finishes, goes back or opens the activity's
 * reset fragment.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;

import com.galbemex.R;
import com.galbemex.device.FilterMode;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public class FilterInfoFragment extends FilterChangeBaseFragment {
    /**
     * Device id from the "did" argument; every report from this fragment carries it.
     */
    private String deviceId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_wash_filter_step_three;
    }

    @Override
    protected void initViews(View view) {
        // Arguments must be set before the view is built. A missing filterType reads as 0.
        int type = getArguments().getInt("filterType");
        ShowStepsViewGroup stepsViewGroup = (ShowStepsViewGroup) ViewUtils.findView(view, R.id.step_pic_lyt);
        // Example: filterType 0 on a washable device shows step 3 of 5. Every other case shows
        // step 4 of 4.
        if (type != 0) {
            stepsViewGroup.setMax(4);
            stepsViewGroup.updateSteps(4);
        } else {
            if (FilterMode.WASHABLE.equals(getFilterActivity().device.getMode())) {
                stepsViewGroup.setMax(5);
                stepsViewGroup.updateSteps(3);
            } else {
                stepsViewGroup.setMax(4);
                stepsViewGroup.updateSteps(4);
            }
        }
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        Button nextStep = (Button) view.findViewById(R.id.next_step);
        nextStep.setOnClickListener(this);
        Button backOff = (Button) ViewUtils.findView(view, R.id.back_off);
        backOff.setOnClickListener(this);
        deviceId = getArguments().getString("did");
    }

    @Override
    public void onButtonClicked(int resId) {
        switch (resId) {
            case R.id.FrameLayoutReturn:
                finishWithReport(FilterChangeActivity.statusCode15, FilterChangeActivity.modeCode17, deviceId);
                break;
            case R.id.next_step:
                // Next moves on to the reset fragment held by the activity and reports the same
                // status and mode as the other buttons.
                addFragment(getFilterActivity().resetFragment,
                        FilterChangeActivity.statusCode15, FilterChangeActivity.modeCode17, deviceId, 2);
                break;
            case R.id.back_off:
                backWithReport(FilterChangeActivity.statusCode15, FilterChangeActivity.modeCode17, deviceId);
                break;
            default:
                break;
        }
    }
}
