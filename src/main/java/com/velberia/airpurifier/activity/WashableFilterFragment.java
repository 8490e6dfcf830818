/*
 * Entry screen for a washable filter. It reads the current device's wash count and shows it as
 * used and remaining out of 16, with an animated circle. Next marks fromWash and opens the wash
 * fragment, the other-filter link opens the normal fragment, and return finishes the flow. Every
 * button reports 1 with modeCode9.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.view.CircleProgressViewFilterWithAnimation;

/**
 * 水洗滤芯
 */
public class WashableFilterFragment extends FilterChangeBaseFragment {
    private String deviceId;
    /**
     * Circle set up in initViews from the wash count.
     */
    CircleProgressViewFilterWithAnimation circleView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wash_filter_notic;
    }

    @Override
    protected void initViews(final View view) {
        deviceId = getArguments().getString("did");
        AirDeviceImpl device = (AirDeviceImpl) DeviceManager.getCurrentDevice();
        // Replaces the "did" argument read just above, so every report from this fragment carries
        // the device MAC.
        deviceId = device.getMac();
        circleView = (CircleProgressViewFilterWithAnimation) ViewUtils.findView(view, R.id.circle_view);
        // A washable filter allows 16 washes. The wash count is the count used so far. For
        // example, a wash count of 5 shows 5 used and 11 remaining; a count above 16 would show a
        // negative remainder.
        circleView.setMaxProgress(16);
        circleView.setProgress(device.getWashCount());
        // Progress and maximum are set before the animation starts, so it animates toward the
        // final value.
        circleView.startAnimation();

        TextView washFilterTime = (TextView) ViewUtils.findView(view, R.id.wash_filter_times);
        washFilterTime.setText(String.valueOf(device.getWashCount()));
        TextView washFilterRemainTime = (TextView) ViewUtils.findView(view, R.id.wash_filter_remain_times);
        washFilterRemainTime.setText(String.valueOf(16 - device.getWashCount()));

        TextView changOtherFilter = (TextView) ViewUtils.findView(view, R.id.change_other_filter);
        changOtherFilter.setOnClickListener(this);

        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        Button nextStep = (Button) view.findViewById(R.id.next_step);
        nextStep.setOnClickListener(this);

    }

    @Override
    public void onButtonClicked(int resId) {
        switch (resId) {
            case R.id.next_step:
                // The flag is set only on this path, so the later steps take their five-step wash
                // layout. The other-filter path leaves it unset.
                getArguments().putBoolean("fromWash", true);
                addFragment(getFilterActivity().washFragment,
                        1, FilterChangeActivity.modeCode9, deviceId, 2);
                break;
            case R.id.change_other_filter:
                // Switches to the normal filter change without touching fromWash.
                addFragment(getFilterActivity().normalFragment, 1, FilterChangeActivity.modeCode9, deviceId, 2);
                break;
            case R.id.FrameLayoutReturn:
                finishWithReport(1, FilterChangeActivity.modeCode9, deviceId);
                break;
            default:
                break;
        }
    }
}
