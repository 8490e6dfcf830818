/*
 * Screen for a washable filter that has no washes left. It shows a fixed count and connects
 * return, next and buy. Next moves to the normal filter fragment, buy opens the shop and sends a
 * report, and return finishes the flow. Every button passes 1 and modeCode10.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.util.TaobaoShop;

/**
 * 清洗次数用尽
 */
public class WashableFilterDoneFragment extends FilterChangeBaseFragment {
    private String deviceId;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wash_filter_warning;
    }

    @Override
    protected void initViews(View view) {
        deviceId = getArguments().getString("did");
        TextView tv = (TextView) ViewUtils.findView(view, R.id.wash_filter_times);
        // Fixed at 16, the wash limit that WashableFilterFragment also uses, not the device's own
        // count.
        tv.setText("16");
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        Button nextStep = (Button) view.findViewById(R.id.next_step);
        nextStep.setOnClickListener(this);
        TextView buyColatorium = (TextView) view
                .findViewById(R.id.buy_colatorium);
        buyColatorium.setOnClickListener(this);
    }

    @Override
    public void onButtonClicked(int resId) {
        switch (resId) {
            case R.id.next_step:
                // Moves to the normal filter-change fragment held by the activity.
                addFragment(getFilterActivity().normalFragment, 1, FilterChangeActivity.modeCode10, deviceId, 2);
                break;
            case R.id.buy_colatorium:
                TaobaoShop.openTaobaoShop(getActivity());
                // Sent after the shop opens, with 5 in the third position, like the buy link in
                // FilterWashFragment.
                LbapReporter.reportChangeFilter(0, FilterChangeActivity.modeCode10, 5, FilterChangeActivity.openTimestamp, deviceId, 0, FilterChangeActivity.filterRemaining, FilterChangeActivity.filterLifeDays);
                break;
            case R.id.FrameLayoutReturn:
                finishWithReport(1, FilterChangeActivity.modeCode10, deviceId);
                break;
            default:
                break;
        }
    }
}
