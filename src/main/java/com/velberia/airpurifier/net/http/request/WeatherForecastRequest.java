/*
 * Fetches a weather forecast for one city code with a GET that has no body, and hands the raw
 * reply to listeners as a signal. The URL carries the city code and the device's default time zone
 * ID. The signal id depends on whether a city record is held: without one the reply goes out as
 * 10012, with one as 10029 together with that record's city code.
 */
package com.velberia.airpurifier.net.http.request;

import android.content.Context;
import android.os.Bundle;

import com.velberia.airpurifier.model.CityLocation;
import com.xxx.framework.http.HttpMethod;
import com.xxx.framework.http.HttpTask;
import com.xxx.framework.http.SignalFactory;

import java.util.TimeZone;

/**
 * Request & response for weather information.
 *
 */

public class WeatherForecastRequest extends HttpTask {

    private String cityCode;
    private CityLocation cityRecord;
    private String deviceId;

    public WeatherForecastRequest(Context context, String cityCode) {
        super(context);
        this.cityCode = cityCode;
    }

    @Override
    protected String getUrl() {
        // TimeZone.getDefault().getID() gives a name such as "Europe/Berlin", read from the device
        // setting each time the URL is built.
        return String.format("http://weather.example/api/forecasts?cc=%s&tz=%s&f=%s",
                cityCode, TimeZone.getDefault().getID(), "demoap");
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getRequestData() {
        return null;
    }

    @Override
    protected void onResponse(String responseData) {
        Bundle args = new Bundle();
        args.putString("did", deviceId);
        args.putString("cityCode", cityCode);
        args.putString("weather_info", responseData);
        if (cityRecord == null) {
            sendSignal(SignalFactory.create(10012, getClass().getName(), args));
        } else {
            args.putString("orignalCityCode", cityRecord.getCityCode());
            sendSignal(SignalFactory.create(10029, getClass().getName(), args));
        }
    }

    @Override
    protected boolean handleError(Exception e) {
        return true;
    }
}
