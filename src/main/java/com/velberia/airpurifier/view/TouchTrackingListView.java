/*
 * ListView used by DeviceCardLayout that installs HeaderScrollListener when constructed and
 * records in touched whether it has had a touch. dispatchTouchEvent filters each touch stream,
 * consuming an extra DOWN while a gesture is in progress, or an UP with no matching DOWN, before
 * they reach the list.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cm.base.log.Logger;

class TouchTrackingListView extends ListView {
    /**
     * Set on the first onTouchEvent and never reset here; HeaderScrollListener reads it.
     */
    boolean touched;
    /**
     * True from an accepted DOWN until the next UP or CANCEL.
     */
    private boolean touchDown;
    final DeviceCardLayout owner;

    public TouchTrackingListView(DeviceCardLayout layout, Context context) {
        super(context);
        this.owner = layout;
        initScrollListener();
    }

    /**
     * Null views are skipped rather than added as footers.
     */
    public void addFooter(View view) {
        if (view != null) {
            addFooterView(view);
        }
    }

    private void initScrollListener() {
        setOnScrollListener(new HeaderScrollListener(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                Logger.log(DeviceCardLayout.TAG, "listview  MotionEvent.ACTION_CANCEL");
                break;
            case MotionEvent.ACTION_UP:
                Logger.log(DeviceCardLayout.TAG, "listview  MotionEvent.ACTION_UP " + touchDown);
                if (touchDown) {
                    touchDown = false;
                    break;
                }
                // An UP with no tracked DOWN returns true, so the list never sees it.
                return true;
            case MotionEvent.ACTION_DOWN:
                Logger.log(DeviceCardLayout.TAG, "listview  MotionEvent.ACTION_DOWN " + touchDown);
                if (touchDown) {
                    // A second DOWN before UP or CANCEL is swallowed and keeps the gesture state.
                    return true;
                }
                touchDown = true;
                break;
            // The default label sits before MOVE; case order does not change which label matches.
            default:
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.log(DeviceCardLayout.TAG, "listview  MotionEvent.ACTION_MOVE");
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touched = true;
        return super.onTouchEvent(ev);
    }
}
