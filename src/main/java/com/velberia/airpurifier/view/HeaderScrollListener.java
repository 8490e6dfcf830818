/*
 * Scroll listener for the list inside DeviceCardLayout, reached as owner.owner. Each scroll event
 * is first forwarded to the layout's scrollListener and adapter. Next, the bottom edge of a tagged
 * header row sets the layout's contentOffset and head offset, clamped at minHeight, and the scroll
 * direction is found by comparing against the previous bottom. When a fling or idle state leaves
 * the header between collapsed and expanded, a SmoothScrollRunnable is posted that reads
 * scrollingDown to finish the move. A tagged footer row is also resized whenever the list's last
 * child ends at measuredHeight.
 */
package com.velberia.airpurifier.view;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.cm.base.log.Logger;
import com.velberia.airpurifier.activity.ActivityDeviceList;

class HeaderScrollListener implements AbsListView.OnScrollListener {
    /**
     * Header bottom seen on the previous onScroll; 0 means none is recorded yet, so the first
     * update sets no direction.
     */
    private int lastHeaderBottom;
    /**
     * True when the header bottom grew since the last call; an equal bottom leaves it unchanged.
     * SmoothScrollRunnable reads it to choose the target end.
     */
    boolean scrollingDown;
    final TouchTrackingListView owner;

    HeaderScrollListener(TouchTrackingListView listView) {
        owner = listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (owner.owner.scrollListener != null) {
            owner.owner.scrollListener.onScrollStateChanged(view, scrollState);
        }
        if (owner.owner.adapter != null) {
            owner.owner.adapter.onScrollStateChanged(view, scrollState);
        }

        // States 2 and 0 are SCROLL_STATE_FLING and SCROLL_STATE_IDLE. Example: minHeight 100,
        // measuredHeight 800, marginBottom 200 posts a snap only for offsets 101 to 599.
        if ((scrollState == 2 || scrollState == 0) && owner.owner.contentOffset > owner.owner.minHeight && owner.owner.contentOffset < (owner.owner.measuredHeight - owner.owner.marginBottom)) {
            view.post(new SmoothScrollRunnable(this));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (DeviceCardLayout.DEBUG) {
            Log.d(DeviceCardLayout.TAG, "tmk onScroll ~~~ " + firstVisibleItem + "|" + visibleItemCount + "|" + totalItemCount);
        }
        Logger.log(DeviceCardLayout.TAG, "tmk onScroll  mMarginBottom " + owner.owner.marginBottom + " mHoverViewHeight " + owner.owner.contentOffset + " " + owner.getHeaderViewsCount());
        // touched is set by TouchTrackingListView.onTouchEvent, so these static counters change
        // only after the list was touched; deviceEntryCount also needs the last item visible.
        if (owner.touched) {
            ActivityDeviceList.mainEntryCount = 1;
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                ActivityDeviceList.deviceEntryCount = 1;
            }
        }
        if (owner.owner.scrollListener != null) {
            owner.owner.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (owner.owner.adapter != null) {
            owner.owner.adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        View headerView = null;
        // If child 0 is header_view_one with a nonzero bottom, it is used unless child 1 is
        // header_view_two; otherwise child 0 is used only when tagged header_view_two. Any other
        // first child leaves headerView null.
        if (owner.getChildAt(0) == null || owner.getChildAt(0).getTag() == null || !owner.getChildAt(0).getTag().equals("header_view_one") || owner.getChildAt(0).getBottom() == 0) {
            if (owner.getChildAt(0) != null && owner.getChildAt(0).getTag() != null && owner.getChildAt(0).getTag().equals("header_view_two")) {
                headerView = owner.getChildAt(0);
            }
        } else {
            headerView = owner.getChildAt(0);
            if (owner.getChildAt(1) != null && owner.getChildAt(1).getTag() != null && owner.getChildAt(1).getTag().equals("header_view_two")) {
                headerView = owner.getChildAt(1);
            }
        }
        if (headerView != null) {
            int headerBottom = headerView.getBottom();
            // Offset clamps at minHeight: a bottom of 80 with minHeight 100 stores and applies
            // 100.
            if (headerBottom > owner.owner.minHeight) {
                owner.owner.contentOffset = headerBottom;
                Logger.log(DeviceCardLayout.TAG, "tmk onScroll " + headerBottom);
                owner.owner.setHeadOffset(headerBottom);
            } else {
                owner.owner.contentOffset = owner.owner.minHeight;
                owner.owner.setHeadOffset(owner.owner.minHeight);
            }
            if (lastHeaderBottom != 0) {
                if (headerBottom > lastHeaderBottom) {
                    scrollingDown = true;
                    Logger.log(DeviceCardLayout.TAG, "tmk 下滑 ");
                } else if (headerBottom < lastHeaderBottom) {
                    scrollingDown = false;
                    Logger.log(DeviceCardLayout.TAG, "tmk 上滑 ");
                }
            }
            lastHeaderBottom = headerBottom;
        }
        View footerView = owner.getChildAt(owner.getChildCount() - 1);
        if (
            footerView != null
            && footerView.getTag() != null
            && footerView.getTag().equals("footer_view")
            && footerView.getBottom() == owner.owner.measuredHeight
        ) {
                if (headerView != null) {
                    int headerBottom = headerView.getBottom();
                    if (headerBottom != owner.owner.minHeight) {
                        // Example: header bottom 300, footer height 50, minHeight 100 gives gap
                        // 250; the footer grows only past 8dp, but relayout is requested whenever
                        // the header is not collapsed.
                        int gap = headerBottom + footerView.getLayoutParams().height - owner.owner.minHeight;
                        if (gap > owner.owner.dpToPx(8.0F)) {
                            footerView.getLayoutParams().height = gap;
                        }
                        owner.requestLayout();
                    }
                } else if (footerView.getLayoutParams().height > owner.owner.dpToPx(8.0F)) {
                    footerView.getLayoutParams().height = owner.owner.dpToPx(8.0F);
                    owner.requestLayout();
                }
            }
        }

}
