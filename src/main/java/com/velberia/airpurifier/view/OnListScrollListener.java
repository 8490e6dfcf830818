/*
 * Mirrors the two AbsListView.OnScrollListener methods so a class can receive list scroll events
 * through its own interface.
 */
package com.velberia.airpurifier.view;

import android.widget.AbsListView;

public interface OnListScrollListener {
    void onScrollStateChanged(AbsListView view, int scrollState);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
