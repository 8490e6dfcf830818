/*
 * First step of the wizard. It gives StepFragment step 1's title and image, builds the view
 * through it, then hides the previous button and registers only the next button.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbemex.R;

/**
 * 初始界面
 */
public class FirstStepFragment extends StepFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title and image are handed to StepFragment before its onCreateView runs.
        super.setTitleRes(R.string.step_1);
        super.setImageRes(R.drawable.step_one_show);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initButtons(view);
        return view;
    }

    private void initButtons(View view) {
        Button prev_btn = (Button) view.findViewById(R.id.step_prev);
        Button next_btn = (Button) view.findViewById(R.id.step_next);
        prev_btn.setVisibility(View.GONE);
        super.setNextButton(next_btn);
    }
}
