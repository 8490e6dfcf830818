/*
 * Supplies weather cards for up to five city names, plus an add-city card in the slot after the
 * last city while fewer than five are present. Each city's WeatherItemView is created once and
 * cached by name, so getView returns the same card each time and the WeatherListener callbacks can
 * update it in place. setCities releases and drops every cached card before notifying observers.
 */
package com.velberia.airpurifier.weather;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galbemex.R;
import com.velberia.airpurifier.stats.WeatherInfo;
import com.velberia.airpurifier.stats.WeatherListener;
import com.velberia.airpurifier.stats.WeatherManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherAdapter extends BaseAdapter implements WeatherListener {

    private LayoutInflater inflater;

    /**
     * A raw list of city name Strings; it must not be null, because getCount calls size() on it.
     */
    private List cities;
    private Map viewCache;
    /**
     * Package-private so AddCityClickListener can start activities with it.
     */
    Context context;

    @Override
    public Object getItem(int position) {
        return getCityName(position);
    }

    public void setCities(List cities) {
        this.cities = cities;
        // 清空
        for (Object o : viewCache.values()) {
            WeatherItemView v = (WeatherItemView) o;
            v.release();
        }
        viewCache.clear();

        notifyDataSetChanged();
    }

    public WeatherAdapter(Context context, List cities) {
        super();
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.cities = cities;
        viewCache = new HashMap();
    }

    @Override
    public int getCount() {
        // The count is the cities plus one add slot, capped at 5: 0 cities give 1, 3 give 4, and 5
        // or more give 5, so cities past the fifth are never shown.
        int size = 5;
        if (cities.size() < size) {
            size = cities.size() + 1;
        }

        return size;
    }

    public String getCityName(int position) {
        String city = null;
        try {
            // A position outside the list, such as the add slot, prints a stack trace and returns
            // null.
            city = (String) cities.get(position);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return city;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // With 3 cities the count is 4, so position 3 gets the add card. convertView is ignored,
        // and a new add card is inflated on every call.
        if (cities.size() < 5 && position == getCount() - 1) {
            view = createAddView(position);
        }
        else {
            String city = (String) cities.get(position);
            // Equal city names share one cached card, and it keeps the last position set.
            WeatherItemView weatherView = (WeatherItemView) viewCache.get(city);
            if (weatherView == null) {
                weatherView = new WeatherItemView(context, city);
                viewCache.put(city, weatherView);
            }
            weatherView.setPosition(position);
            WeatherInfo weatherInfo = null;
            // An empty name or the literal "--" skips the lookup, and the card is updated with
            // null.
            if (!TextUtils.isEmpty(city) && !city.equals("--")) {
                weatherInfo = WeatherManager.getInstance().getWeatherInfo(city);
            }
            weatherView.updateWeather(weatherInfo);
            view = weatherView.getView();
        }

        return view;
    }

    private View createAddView(int position) {
        View v = inflater.inflate(R.layout.layout_weather_item_add, null);
        ((LinearLayout) v.findViewById(R.id.item_weather_add)).setOnClickListener(new AddCityClickListener(this, position));
        return v;
    }

    @Override
    public void onWeatherInfo(String city, WeatherInfo weatherInfo) {
        // Only cities that already have a cached card are updated; other results are ignored, and
        // getView reads WeatherManager itself when it later creates the card.
        WeatherItemView itemView = (WeatherItemView) viewCache.get(city);
        if (itemView != null) {
            itemView.updateWeather(weatherInfo);
        }
    }

    @Override
    public void onWeatherError(String city, int errorCode, String errorMessage) {
        WeatherItemView itemView = (WeatherItemView) viewCache.get(city);
        if (itemView != null) {
            itemView.showReload();
        }
    }
}
