package com.velberia.airpurifier.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager: one equal-width tab per page, titled by the adapter's page
 * title. Tapping a tab shows its page; the tab of the page shown is drawn selected.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private static final int SELECTED_TEXT = Color.parseColor("#3D8BFF");
    private static final int NORMAL_TEXT = Color.parseColor("#979797");
    private static final int SELECTED_BACKGROUND = Color.parseColor("#E3EEFF");

    private ViewPager pager;

    public PagerSlidingTabStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set first, and follows its page
     * changes from then on.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new TabClickListener(i));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED_TEXT : NORMAL_TEXT);
            tab.setBackgroundColor(i == position ? SELECTED_BACKGROUND : Color.TRANSPARENT);
        }
    }

    private class TabClickListener implements OnClickListener {
        private final int position;

        TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            pager.setCurrentItem(position);
        }
    }
}
