package com.velberia.airpurifier.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbemex.R;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.util.TaobaoShop;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

/**
 * One of the two steps of ColatoriumChangeActivity, told apart by the fragment tag: "one" shows
 * how to put the new filter in, "two" resets the filter on the device and closes the screen.
 */
public class ChangeFragment extends Fragment implements View.OnClickListener {

    private boolean isStepTwo() {
        return "two".equals(getTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(isStepTwo() ? R.layout.fragment_change_filter_step_three
                : R.layout.fragment_change_filter_step_one, container, false);
        ShowStepsViewGroup steps = (ShowStepsViewGroup) ViewUtils.findView(view, R.id.step_pic_lyt);
        steps.setMax(2);
        steps.updateSteps(isStepTwo() ? 2 : 1);
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        view.findViewById(R.id.next_step).setOnClickListener(this);
        View other = view.findViewById(isStepTwo() ? R.id.back_off : R.id.buy_colatorium);
        other.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        ColatoriumChangeActivity activity = (ColatoriumChangeActivity) getActivity();
        switch (v.getId()) {
            case R.id.next_step:
                if (isStepTwo()) {
                    activity.device.resetFilter(activity.device.getMode(), true);
                    ColatoriumChangeActivity.filterReplaced = true;
                    activity.finish();
                } else {
                    ChangeFragment two = new ChangeFragment();
                    two.setArguments(getArguments());
                    getFragmentManager().beginTransaction().replace(R.id.container, two, "two").commit();
                }
                break;
            case R.id.buy_colatorium:
                TaobaoShop.openTaobaoShop(activity);
                break;
            default:
                // back_off and the title's return both go through the activity's back handling,
                // which turns step "two" back into step "one".
                activity.onBackPressed();
                break;
        }
    }
}
