package com.velberia.airpurifier.stats;

import static com.velberia.airpurifier.WeatherAreaSupport.text;
import static com.velberia.airpurifier.WeatherAreaSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.galbemex.R;
import com.velberia.airpurifier.WeatherAreaSupport;
import com.velberia.airpurifier.activity.ActivityForecast;
import com.velberia.airpurifier.weather.WeatherAdapter;

import hosts.CloudHost;
import hosts.WeatherRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {

    static class Heard implements WeatherListener {
        volatile WeatherInfo info;
        volatile int error = -1;

        @Override
        public void onWeatherError(String cityID, int errorType, String errorMsg) {
            error = errorType;
        }

        @Override
        public void onWeatherInfo(String cityID, WeatherInfo weatherInfo) {
            info = weatherInfo;
        }
    }

    private final Heard heard = new Heard();

    @Before
    public void setUp() throws Exception {
        CloudHost.start();
        WeatherAreaSupport.launched();
        WeatherManager.getInstance().addListener(heard);
    }

    @Test
    public void weatherIsFetchedKeptTenMinutesAndShownInTheForecast() {
        int asked = WeatherRoutes.forecastRequests("101280101");
        WeatherManager.getInstance().requestWeather("101280101");
        until(() -> heard.info != null);

        WeatherInfo info = heard.info;
        assertEquals(4, info.forecasts.length);
        assertEquals(24, info.forecasts[0].temperatureHigh);
        assertEquals(22, info.forecasts[0].temperatureNow);
        assertEquals("122", info.pm25);
        assertEquals("橙色", info.alerts[0].levelDescribe);
        assertEquals("暴雨", info.alerts[0].simpleDescribe);
        assertSame(info, WeatherManager.getInstance().getWeatherInfo("101280101"));
        WeatherManager.getInstance().requestWeather("101280101");
        assertEquals(asked + 1, WeatherRoutes.forecastRequests("101280101"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityForecast.class)
                .putExtra("cityCode", "101280101")
                .putExtra("weatherInfoJsonStr", info.rawJson)
                .putExtra("weatherAlertStr", "暴雨橙色警报");
        ActivityForecast forecast = Robolectric.buildActivity(ActivityForecast.class, intent).setup().get();
        assertEquals("122", text(forecast, R.id.tvOutdoorPM25));
        assertEquals("中度污染", text(forecast, R.id.tvAirQuilityDesc));
        assertEquals("17/24 °", text(forecast, R.id.txtCurrentTemp));
        assertEquals("10%", text(forecast, R.id.txtCurRainyRate));
        assertTrue(text(forecast, R.id.txtCurrentWindSpeed).startsWith("10 公里/小时"));
        assertEquals("暴雨橙色警报", text(forecast, R.id.tvInstanceInfo));
        // Today's forecast has no humidity.
        assertEquals("--", text(forecast, R.id.txtCurrentHumdity));
    }

    @Test
    public void unknownCityGetsTheServiceErrorAndItsCardOffersReload() {
        WeatherAdapter cards = new WeatherAdapter(RuntimeEnvironment.getApplication(), Arrays.asList("101999999"));
        View card = cards.getView(0, null, null);
        WeatherManager.getInstance().addListener(cards);
        WeatherManager.getInstance().requestWeather("101999999");
        until(() -> heard.error != -1);

        assertEquals(202, heard.error);
        assertNull(heard.info);
        assertNull(WeatherManager.getInstance().getWeatherInfo("101999999"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.lyt_reload).getVisibility());
    }
}
