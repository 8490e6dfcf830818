/*
 * Numbered step indicator. setMax builds TextViews numbered 1 to max with a connector ImageView
 * between each pair, and updateSteps restyles them: steps before the given one get the complete
 * drawable with no text, the given step gets the current drawable and a white number, and later
 * steps get the pending drawable and a black number. setMax must run before updateSteps, because
 * the arrays it fills are null until then.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbemex.R;

public class ShowStepsViewGroup extends LinearLayout {
    /**
     * Kept because the children built in setMax need a Context.
     */
    private Context context;
    private TextView[] stepTexts;
    private ImageView[] stepLines;
    private int completeStepDrawable;
    private int currentStepDrawable;
    private int pendingStepDrawable;
    private int pendingLineDrawable;
    private int completeLineDrawable;

    public ShowStepsViewGroup(Context context) {
        super(context);
        this.context = context;
        initDrawable();
    }

    public ShowStepsViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowStepsViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initDrawable();
    }

    private void initDrawable() {
        completeStepDrawable = R.drawable.filter_step_complete;
        currentStepDrawable = R.drawable.filter_step_current;
        pendingStepDrawable = R.drawable.step_gray_bg;
        pendingLineDrawable = R.drawable.filter_step_line_uncomplete;
        completeLineDrawable = R.drawable.filter_step_line_complete;
    }

    /**
     * Values below 1 throw. Each call removes all children and rebuilds them, so earlier styling
     * is lost; max 3 gives children text1, line1, text2, line2, text3.
     */
    public void setMax(int max) {
        if (max < 1) {
            throw new RuntimeException("max num error: " + max);
        }
        this.removeAllViews();
        stepTexts = new TextView[max];
        // One fewer connector than steps; stepLines[i] sits between step texts i and i + 1.
        stepLines = new ImageView[max - 1];
        for (int i = 0; i < max; i++) {
            TextView tv = new TextView(context);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setGravity(Gravity.CENTER);
            tv.setText(String.valueOf(i + 1));
            addView(tv);
            stepTexts[i] = tv;
            if (i != max - 1) {
                ImageView line = new ImageView(context);
                line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                stepLines[i] = line;
                addView(line);
            }
        }
    }

    public void updateSteps(int step) {
        int num = step - 1;
        int currentPos = num;
        for (int i = 0; i < stepTexts.length; i++) {
            if (i < currentPos) {
                stepTexts[i].setBackgroundResource(completeStepDrawable);
                // Completed steps show only their drawable; the text colour is not changed in this
                // branch.
                stepTexts[i].setText("");
                stepLines[i].setBackgroundResource(completeLineDrawable);
            } else if (i == currentPos) {
                stepTexts[i].setBackgroundResource(currentStepDrawable);
                stepTexts[i].setText(String.valueOf(i + 1));
                stepTexts[i].setTextColor(Color.WHITE);
            } else {
                stepTexts[i].setBackgroundResource(pendingStepDrawable);
                stepLines[i - 1].setBackgroundResource(pendingLineDrawable);
                stepTexts[i].setText(String.valueOf(i + 1));
                stepTexts[i].setTextColor(Color.BLACK);
            }
        }
    }

}
