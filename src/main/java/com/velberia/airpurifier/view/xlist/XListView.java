/*
 * Turns a ListView into a pull-to-refresh and pull-to-load-more list driven by raw touch movement.
 * Dragging down at the top grows the header and dragging up at the end raises the footer's bottom
 * margin. On release, a header taller than refreshHeight starts a refresh through RefreshListener,
 * and a raised footer starts loading more; the Scroller then animates the header or footer back
 * while computeScroll applies each step, with scrollMode choosing which one. The view registers
 * itself as its own scroll listener so it can track totalItemCount, and it forwards the callbacks
 * to the client's listener. After a refresh the client calls stopRefresh to retract the header.
 */
package com.velberia.airpurifier.view.xlist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.galbemex.R;
import com.xxx.framework.util.Logger;

public class XListView extends ListView implements OnScrollListener {
    /**
     * -1 means there is no reference Y for the current gesture yet.
     */
    private float lastY = -1.0F;
    RefreshListener listener;
    public Scroller scroller;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean pullRefreshing = false;
    private HeaderView header;
    RelativeLayout headerContent;
    private TextView headerTime;
    public int refreshHeight;
    /**
     * 0 makes computeScroll animate the header height; 1 makes it animate the footer bottom
     * margin.
     */
    private int scrollMode;
    public boolean loadingMore;
    /**
     * Copied from onScroll; used to tell when the last item is visible.
     */
    private int totalItemCount;
    public FooterView footer;
    private boolean footerAdded = false;
    private int pendingCount = 0;
    private Handler handler;
    private OnScrollListener scrollListener;
    private int touchSlop;

    // Switches the footer into its loading state and notifies the listener.
    static void startLoadMore(XListView view) {
        view.loadingMore = true;
        view.footer.setState(2);
        if (view.listener != null) {
            view.listener.onLoadMore();
        }
    }

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public HeaderView getXListViewHeader() {
        return this.header;
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scroller = new Scroller(context, new DecelerateInterpolator());
        // The overridden setOnScrollListener only stores the client's listener, so the super call
        // is needed to receive the callbacks here.
        super.setOnScrollListener(this);
        header = new HeaderView(context);
        headerContent = ((RelativeLayout) header.findViewById(R.id.xlistview_header_content));
        headerTime = ((TextView) header.findViewById(R.id.xlistview_header_time));
        // The header's handler is the default target for release messages until setHandler
        // replaces it.
        handler = header.handler;
        footer = new FooterView(context);
        header.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener(this));
    }

    public void setAdapter(ListAdapter adapter) {
        boolean visibility = true;
        super.setAdapter(adapter);
        // The flag keeps repeated setAdapter calls from adding the footer twice.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
            // getWrappedAdapter unwraps the HeaderViewListAdapter, so the count excludes the
            // footer; the big button shows only for an empty data set.
            footer.setVisibilityBigButton(getWrappedAdapter().getCount() == 0 ? visibility : false);
        }
        getWrappedAdapter().registerDataSetObserver(new DataSetChangeListener(this));
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) {
            headerContent.setVisibility(View.INVISIBLE);
            return;
        }
        headerContent.setVisibility(View.VISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            // Disabling collapses the footer content to zero height and removes its click handling
            // instead of removing the footer view.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footer.contentView.getLayoutParams();
            layoutParams.height = 0;
            footer.contentView.setLayoutParams(layoutParams);
            footer.setOnClickListener(null);
            return;
        }
        // Re-enabling clears any stale loading flag and returns the footer to state 0 with a click
        // listener.
        loadingMore = false;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footer.contentView.getLayoutParams();
        // WRAP_CONTENT restores the footer's natural height.
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        footer.contentView.setLayoutParams(layoutParams);
        footer.setState(0);
        footer.setOnClickListener(new FooterClickListener(this));
    }

    public final void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            resetHeaderHeight();
        }
        if (listener != null) listener.onRefreshFinished();
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    private void resetHeaderHeight() {
        int height = header.getVisiableHeight();
        // Nothing is animated when the header is already hidden, or when it sits at or below
        // refreshHeight during a refresh. For example, with refreshHeight 100 and height 150 while
        // refreshing, the header scrolls from 150 to 100 (delta -50). With height 80 and no
        // refresh, it scrolls from 80 to 0.
        if ((height != 0) && ((!pullRefreshing) || (height > refreshHeight))) {
            int finalHeight = 0;
            if (pullRefreshing && (height > refreshHeight)) {
                finalHeight = refreshHeight;
            }
            scrollMode = 0;
            scroller.startScroll(0, height, 0, finalHeight - height, 400);
            invalidate();
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        Logger.debug("DeviceListView", "[" + getClass().getSimpleName() + "] onTouchEvent called ~");
        // Sets a reference point for the first MOVE when no DOWN reached this view.
        if (lastY == -1.0f) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, a raw Y that moves from 300 to 320 gives +20, so the header grows
                // by 20. For the footer the sign is flipped, so an upward drag of -15 adds 15 to
                // the margin. Both values are clamped at 0.
                int deltaY = (int) (ev.getRawY() - lastY);
                lastY = ev.getRawY();
                // Pulling down at the top grows the header; pulling up at the end lifts the footer.
                if (getFirstVisiblePosition() == 0 && (header.getVisiableHeight() > 0 || deltaY > 0)) {
                    header.setVisiableHeight(Math.max(0, header.getVisiableHeight() + deltaY));
                } else if (getLastVisiblePosition() == totalItemCount - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    footer.setBottomMargin(Math.max(0, footer.getBottomMargin() - deltaY));
                }
                break;
            // Every action other than DOWN and MOVE, such as UP or CANCEL, ends the drag, resets
            // lastY and sends message 2 to the handler.
            default:
                lastY = -1f;
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
                if (getFirstVisiblePosition() == 0) {
                    // The refresh starts before resetHeaderHeight so that the reset sees
                    // pullRefreshing and snaps to refreshHeight instead of collapsing to 0.
                    if ((pullRefreshEnabled) && (header.getVisiableHeight() > refreshHeight)) {
                        pullRefreshing = true;
                        header.setState(2);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // Loading more starts when the footer was lifted.
                    if (pullLoadEnabled && footer.getBottomMargin() > 0) {
                        startLoadMore(this);
                    }
                    int height = footer.getBottomMargin();
                    if (height > 0) {
                        // The footer always animates back to a margin of 0, whether or not a load
                        // started.
                        scrollMode = 1;
                        scroller.startScroll(0, height, 0, -height, 400);
                        invalidate();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public Adapter getWrappedAdapter() {
        ListAdapter adpt = getAdapter();
        if ((adpt != null) && ((adpt instanceof HeaderViewListAdapter))) {
            return ((HeaderViewListAdapter) adpt).getWrappedAdapter();
        }
        return adpt;
    }

    public void computeScroll() {
        // postInvalidate asks for another frame, which calls this method again until the scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            if (scrollMode == 0) {
                header.setVisiableHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stored rather than passed to super, so this view stays the ListView's real scroll
        // listener.
        this.scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setXListViewListener(RefreshListener listener) {
        this.listener = listener;
    }
}
