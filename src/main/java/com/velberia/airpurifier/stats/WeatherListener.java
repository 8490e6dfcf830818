/*
 * Receives per-city weather results, or numbered error codes with a message.
 */
package com.velberia.airpurifier.stats;

public interface WeatherListener
{
    void onWeatherError(String cityID, int errorType, String errorMsg);
    void onWeatherInfo(String cityID, WeatherInfo weatherInfo);
}
