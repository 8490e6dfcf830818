package com.galbemex.manager.weather;

import java.util.Observable;

/**
 * The process-wide source that OutdoorWeatherView observes for weather results (a Bundle with
 * funcType, result and weather).
 */
public class WeatherDataManager extends Observable {

    private static final WeatherDataManager INSTANCE = new WeatherDataManager();

    public static WeatherDataManager getInstance() {
        return INSTANCE;
    }
}
