package com.velberia.airpurifier.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.LinearLayout;

import com.galbemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The weather cards: at most five, with an "add city" card after the cities while there are
 * fewer than five.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherAdapterTest {

    @Test
    public void addCardFollowsFewCitiesAndNeverReplacesACity() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout parent = new LinearLayout(context);

        WeatherAdapter few = new WeatherAdapter(context, Arrays.asList("101010100", "101020100"));
        assertEquals(3, few.getCount());
        assertNotNull(few.getView(2, null, parent).findViewById(R.id.item_weather_add));

        WeatherAdapter many = new WeatherAdapter(context, Arrays.asList(
                "101010100", "101020100", "101280101", "101010200", "101010300", "101020200"));
        assertEquals(5, many.getCount());
        assertNull(many.getView(4, null, parent).findViewById(R.id.item_weather_add));
        assertNotNull(many.getView(4, null, parent).findViewById(R.id.tv_aqi_value));
    }
}
