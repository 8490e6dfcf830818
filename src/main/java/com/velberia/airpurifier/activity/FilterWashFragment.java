/*
 * First step of the filter-change flow. initViews takes the device id, the current device from
 * DeviceManager and the fromWash argument. It marks newFilter when the device type is 0, shows
 * step 1 of 5 or 4, connects the return, next and buy controls, and sends a modeCode11 report.
 * Next opens the settings fragment with a status picked from those two flags.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.util.TaobaoShop;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public class FilterWashFragment extends FilterChangeBaseFragment {
    /**
     * Current device as read in initViews; only its type is used here.
     */
    private AirDeviceImpl device;
    private String deviceId;
    /**
     * Stays false unless initViews sees device type 0.
     */
    private boolean newFilter;
    private boolean fromWash;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_filter_step_one;
    }

    @Override
    protected void initViews(View view) {
        deviceId = getArguments().getString("did");
        // The current device must be a non-null AirDeviceImpl, or the cast or getDeviceType fails.
        this.device = (AirDeviceImpl) DeviceManager.getCurrentDevice();
        // A device type of exactly 0 marks the filter as new. Return and next on the plain path
        // then report status 1 instead of statusCode11.
        if (device.getDeviceType() == 0) {
            newFilter = true;
        }
        ShowStepsViewGroup stepsViewGroup = (ShowStepsViewGroup) ViewUtils.findView(view, R.id.step_pic_lyt);
        // A missing argument reads as false.
        fromWash = getArguments().getBoolean("fromWash");
        if (fromWash) {
            stepsViewGroup.setMax(5);
        } else {
            stepsViewGroup.setMax(4);
        }
        stepsViewGroup.updateSteps(1);

        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

        TextView buyColatorium = (TextView) view
                .findViewById(R.id.buy_colatorium);
        buyColatorium.setOnClickListener(this);

		Button nextStep = (Button) view.findViewById(R.id.next_step);
		nextStep.setOnClickListener(this);
        LbapReporter.reportChangeFilter(0, FilterChangeActivity.modeCode11, 1,
                FilterChangeActivity.openTimestamp, deviceId, 0,
                FilterChangeActivity.filterRemaining,
                FilterChangeActivity.filterLifeDays);
	}

	@Override
	public void onButtonClicked(int resId) {
		switch (resId) {
		case R.id.FrameLayoutReturn:
                // Return ignores fromWash: it reports 1 for a new filter and statusCode11
                // otherwise.
                if (newFilter) {
                    finishWithReport(1,
                            FilterChangeActivity.modeCode11, deviceId);
                } else {
                    finishWithReport(FilterChangeActivity.statusCode11, FilterChangeActivity.modeCode11,
                            deviceId);
                }
			break;
		case R.id.next_step:
                // Example: fromWash true always reports statusCode12. With fromWash false and
                // device type 0, it reports 1. With fromWash false and any other type, it reports
                // statusCode11.
                if (fromWash) {
                    addFragment(getFilterActivity().settingsFragment, FilterChangeActivity.statusCode12, FilterChangeActivity.modeCode11, deviceId, 2);

                } else {
                    if (newFilter) {
                        addFragment(getFilterActivity().settingsFragment, 1, FilterChangeActivity.modeCode11, deviceId, 2);
                    } else {
                        addFragment(getFilterActivity().settingsFragment, FilterChangeActivity.statusCode11, FilterChangeActivity.modeCode11, deviceId, 2);
                    }
                }
			break;
		case R.id.buy_colatorium:
			// The report follows the shop opening and carries 5 in the third position, where the
			// build report carries 1.
			TaobaoShop.openTaobaoShop(getActivity());
                LbapReporter.reportChangeFilter(0,
                        FilterChangeActivity.modeCode11, 5, FilterChangeActivity.openTimestamp, deviceId, 0, FilterChangeActivity.filterRemaining, FilterChangeActivity.filterLifeDays);
			break;
		default:
			break;
		}
	}
}
