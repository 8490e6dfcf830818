package com.velberia.airpurifier.weather;

import android.content.Context;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * Only the single-argument constructor exists, so this view cannot be inflated from XML.
 */
public class WeatherLayout extends LinearLayout {

    private Context context;

    public WeatherLayout(Context context) {
        super(context);
        this.context = context;

    }

    public void setWeatherAdapter(Adapter weatherAdapter) {

    }

}
