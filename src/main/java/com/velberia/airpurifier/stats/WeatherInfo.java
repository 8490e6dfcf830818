/*
 * Parsed weather for one city: forecasts, optional alerts, air-quality readings and the raw JSON
 * they came from. It is stamped with fetchTime for the cache checks in WeatherManager.
 */
package com.velberia.airpurifier.stats;

import com.xxx.framework.util.Logger;

public class WeatherInfo
{
    //天气信息的缓存时间--在非Debug环境下，以10分钟为限制，未超过该时间的天气信息，下次仍旧可用
    public static final int cacheTimeout = Logger.isDebugEnabled()?0:10 * 60 * 1000;

    public WeatherForecast[] forecasts;
    /**
     * Null when the feed had no alerts for this city.
     */
    public WeatherAlert[] alerts;
    public String aqi;
    public String aqiDescribe;
    public String pm25;
    public String pm10;
    public String so2;
    public String no2;
    public String cityCode;
    public String cityName;
    public String rawJson;
    /**
     * Milliseconds since the epoch when the response was parsed; it also drives the 24-hour
     * eviction.
     */
    long fetchTime;

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("\n--------------------------------");
        sb.append("\ncityCode: ").append(cityCode).append("\ncityName: ").append(cityName)
                .append("\naqi: ").append(aqi).append("\naqiDescribe: ").append(aqiDescribe)
                .append("\npm10: ").append(pm10).append("\npm25: ").append(pm25)
                .append("\nso2: ").append(so2).append("\nno2: ").append(no2);

        if (forecasts != null) {
            for (WeatherForecast forecast : forecasts) {
                sb.append("\n--weather--").append(forecast.toString());
            }
        }
        if (alerts != null) {
            for (WeatherAlert alert : alerts) {
                sb.append("\n--alert--").append(alert.toString());
            }
        }
        sb.append("--------------------------------");
        return sb.toString();
    }
}
