/*
 * Third step of the filter cleaning wizard. It gives StepFragment step 3's title and image, builds
 * the view through it, and registers both the previous and the next buttons.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbemex.R;

public class ThirdStepFragment extends StepFragment {

    public ThirdStepFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title and image are handed to StepFragment before its onCreateView runs.
        super.setTitleRes(R.string.step_3);
        super.setImageRes(R.drawable.clean_filter_step3);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initButtons(view);
        return view;
    }

    private void initButtons(View view) {
        Button prev_btn = (Button) view.findViewById(R.id.step_prev);
        Button next_btn = (Button) view.findViewById(R.id.step_next);
        super.setNextButton(next_btn);
        super.setPrevButton(prev_btn);
    }
}
