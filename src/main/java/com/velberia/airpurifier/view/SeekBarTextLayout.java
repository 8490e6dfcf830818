/*
 * Row of grey 12sp labels: addTexts appends one TextView per string, and onLayout puts the first
 * label flush left and centres each later label at equal steps from the first label's centre, so
 * the last one ends at the right edge.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SeekBarTextLayout extends LinearLayout {

    public SeekBarTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarTextLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addTexts(String[] texts) {
        // One LayoutParams instance is shared by every label added in this call.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        for (String text : texts) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(12);
            textView.setTextColor(0xFF999999);
            textView.setText(text);
            addView(textView, lp);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only two or more labels are positioned; with one or none, no child is laid out here.
        if (getChildCount() > 1) {
            final View view1 = getChildAt(0);
            view1.layout(0, 0, view1.getMeasuredWidth(), view1.getMeasuredHeight());
            final View view2 = getChildAt(getChildCount() - 1);
            // Step = (width - half first width - half last width) / (count - 1). Example: width
            // 300, first 40, last 60, three labels gives 125, centring labels at 20, 145 and 270;
            // integer division truncates.
            int margin = (getMeasuredWidth() - view1.getMeasuredWidth() / 2 - view2.getMeasuredWidth() / 2) / (getChildCount() - 1);
            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each label after the first is centred on first-centre plus i steps and sits at
                // the top.
                child.layout(view1.getMeasuredWidth() / 2 + i * margin - child.getMeasuredWidth() / 2,
                             0,
                             view1.getMeasuredWidth() / 2 + i * margin + child.getMeasuredWidth() / 2,
                             child.getMeasuredHeight());
            }
        }
    }

}
