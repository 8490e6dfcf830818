package com.velberia.airpurifier.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that drives a CustomViewPagerBar: the bar gets every page callback and a dot per page
 * of the adapter, and the page listener set here gets the same callbacks after the bar.
 */
public class CustomViewPager extends ViewPager {

    private CustomViewPagerBar pagerBar;
    private PageChangeListener pageChangeListener;
    private int scrollState;
    private int barCount = -1;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(new PageEventForwarder());
    }

    public void setCustomViewPagerBar(CustomViewPagerBar bar) {
        this.pagerBar = bar;
        barCount = -1;
        updateBarCount();
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Reports a new scroll state to the bar and the listener; the same state again is ignored.
     */
    public void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (pagerBar != null) {
                pagerBar.onPageScrollStateChanged(state);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Puts the current page back in place at once, without a scroll animation.
     */
    public void resetPosition() {
        setCurrentItem(getCurrentItem(), false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The adapter's page count may have changed since the last layout.
        updateBarCount();
    }

    private void updateBarCount() {
        if (pagerBar != null && getAdapter() != null) {
            int count = getAdapter().getCount();
            if (barCount != count) {
                barCount = count;
                pagerBar.setCount(count);
            }
        }
    }

    private class PageEventForwarder implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pagerBar != null) {
                pagerBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pagerBar != null) {
                pagerBar.onPageSelected(position);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            setScrollState(state);
        }
    }
}
