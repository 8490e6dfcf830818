package com.velberia.airpurifier.weather;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * Row of weather cards, one per item of a WeatherAdapter.
 * Only the single-argument constructor exists, so this view cannot be inflated from XML.
 */
public class WeatherLayout extends LinearLayout {

    private Context context;

    private Adapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public WeatherLayout(Context context) {
        super(context);
        this.context = context;
        setOrientation(HORIZONTAL);

    }

    /**
     * Shows one child per adapter item, in order, and rebuilds them whenever the adapter's data
     * changes.
     */
    public void setWeatherAdapter(Adapter weatherAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = weatherAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    private void populate() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            // A cached card may still sit in an old parent.
            if (child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            addView(child);
        }
    }

}
