/*
 * One day's forecast entry as parsed from the feed, with a multi-line toString for logs.
 */
package com.velberia.airpurifier.stats;

public class WeatherForecast
{
    public String date;
    public String weather;
    public int temperatureHigh;
    public int temperatureLow;
    /**
     * Stays -274 when the feed's tn value is not an integer, marking that no current temperature
     * was given.
     */
    public int temperatureNow = -274;
    public int icon;

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append("\ntime: ").append(date).append("\nweather: ").append(weather)
                .append("\ntemperatureHigh: ").append(temperatureHigh)
                .append("\ntemperatureLow: ").append(temperatureLow)
                .append("\ntemperatureNow: ").append(temperatureNow)
                .append("\n}");
        return sb.toString();
    }
}
