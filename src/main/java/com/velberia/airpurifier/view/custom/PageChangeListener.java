package com.velberia.airpurifier.view.custom;

/**
 * Page callbacks of CustomViewPager, with the same meaning as the support ViewPager's: the page
 * scrolled with its offset, the page selected, and the scroll state (0 idle, 1 dragging,
 * 2 settling).
 */
public interface PageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
