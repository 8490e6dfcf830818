/*
 * Weather request for one city whose failures reach the WeatherManager listeners as error code 100
 * with the exception's message.
 */
package com.velberia.airpurifier.stats;

import android.content.Context;

import com.velberia.airpurifier.net.http.request.WeatherForecastRequest;
import com.xxx.framework.util.Logger;

class WeatherTask extends WeatherForecastRequest
{
    final WeatherManager manager;
    final String cityCode;

    WeatherTask(WeatherManager manager, Context context, String cityCode, String requestID)
    {
        super(context, cityCode);
        this.manager = manager;
        // Stores the request id, which startRequest passes equal to the city code.
        this.cityCode = requestID;
    }

    @Override
    protected boolean handleError(Exception exception)
    {
        Logger.errorWithThrowable(getClass(),"天气Task发现异常", exception);
        manager.notifyError(cityCode, 100, exception.getMessage());
        return true;
    }
}
