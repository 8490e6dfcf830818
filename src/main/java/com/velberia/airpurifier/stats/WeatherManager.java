/*
 * Keeps a per-city cache of parsed weather and tells registered listeners about new data or
 * errors. A request posts a WeatherTask to BaseService unless a fresh cached copy exists. The
 * response arrives separately as signal 10012, carrying the city code and raw JSON; parseWeather
 * turns it into a WeatherInfo with forecasts, alerts and AQI, fills gaps from the previous copy,
 * caches it and broadcasts it. Feed codes are mapped through string and icon resource arrays
 * loaded once in the constructor. init must run before getInstance, which otherwise returns null,
 * and its context must be a BaseApplication.
 */
package com.velberia.airpurifier.stats;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.galbemex.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.xxx.framework.BaseApplication;
import com.xxx.framework.service.BaseService;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalListener;
import com.xxx.framework.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherManager implements SignalListener
{

    /**
     * Guarded by synchronized(this) in add, remove and both broadcast loops.
     */
    private List listeners;
    //<cityCode, WeatherInfo> 缓存过期时间之内的天气信息
    private Map cache;

    //使用获取到数据天气Code去查找描述和描述Icon
    private String[] weatherDescriptions;
    /**
     * Highest valid weather code, one less than the description count.
     */
    private final int maxWeatherCode;
    /**
     * Parallel to weatherDescriptions by index; entries that are not resources hold -1.
     */
    private int[] weatherIcons;

    //使用获取到数据的AlertLevel去查找描述
    private String[] alertLevelDescriptions;
    private final int   maxAlertLevel;

    //使用获取到的天气Alert Code 去查找对应天气提醒语句
    private String[] alertDescriptions;
    /**
     * Alert codes are valid from 0 to alertCodeCount - 1.
     */
    private final int   alertCodeCount;

    private static WeatherManager instance;
    private Context context;

    private WeatherManager(Context context)
    {
        this.context = context;
        ((BaseApplication)context).addListener(this);
        listeners = new ArrayList();
        cache = new HashMap();

        Resources res = context.getResources();
        weatherDescriptions = res.getStringArray(R.array.array_weather_descriptions);
        maxWeatherCode = weatherDescriptions.length - 1;
        TypedArray ar = context.getResources().obtainTypedArray(R.array.array_weather_icon);
        weatherIcons = new int[ar.length()];
        for (int i = 0; i < ar.length(); i++) {
            weatherIcons[i] = ar.getResourceId(i, -1);
        }
        // Releases the TypedArray, which must not be used after this.
        ar.recycle();

        alertLevelDescriptions = context.getResources().getStringArray(R.array.array_weather_alert_level_describe);
        maxAlertLevel = alertLevelDescriptions.length - 1;
        alertDescriptions = context.getResources().getStringArray(R.array.array_weather_alert_describe);
        alertCodeCount = alertDescriptions.length;
    }

    public static void init(Context context)
    {
        // Each call builds and registers a fresh instance, with an empty cache and no listeners.
        instance = new WeatherManager(context);
    }

    public static WeatherManager getInstance(){
        return instance;
    }

    public void requestWeather(String cityID)
    {
        requestWeather(cityID, false);
    }

    public void requestWeather(String cityID, boolean forceRefresh)
    {
        if (!forceRefresh) {
            WeatherInfo weatherInfo = (WeatherInfo) cache.get(cityID);
            if (weatherInfo != null) {
                // Example: a copy fetched 4 minutes ago, with the 10-minute timeout, returns here
                // without any listener callback; callers then read getWeatherInfo.
                if (System.currentTimeMillis() - weatherInfo.fetchTime < WeatherInfo.cacheTimeout){
                    return;
                }
            }
        }
        startRequest(cityID);
    }

    public WeatherInfo getWeatherInfo(String cityID)
    {
        return (WeatherInfo) cache.get(cityID);
    }

    public WeatherInfo refreshWeatherInfo(String cityID){
        requestWeather(cityID);
        // Returns the cache as it is now; data fetched by this call is stored only once signal
        // 10012 is handled.
        return getWeatherInfo(cityID);
    }

    /**
     * The located city changed (signal 10018): its weather is fetched unless a fresh copy is cached.
     */
    public void setCityCode(String cityCode) {
        requestWeather(cityCode);
    }

    /**
     * The app went to the background: weather older than a day is dropped.
     */
    public void stop() {
        clearExpired();
    }

    public void clearExpired(){
        List expired = new ArrayList();
        // Keys are gathered first and removed in a second loop, because removing from a HashMap
        // while iterating its key set throws ConcurrentModificationException.
        for (String cityCode : (Set<String>)cache.keySet()){
            WeatherInfo info = (WeatherInfo) cache.get(cityCode);
            // 24 * 60 * 60 * 1000 is 86400000 ms, well inside int range.
            if (System.currentTimeMillis() - info.fetchTime > 24 * 60 * 60 * 1000){
                expired.add(cityCode);
            }
        }
        for (String cityCode : (List<String>)expired){
            removeCache(cityCode);
        }
    }

    public void removeCache(String cityID){
        cache.remove(cityID);
    }

    public void addListener(WeatherListener listener)
    {
        // Nulls are ignored. The same listener added twice is called twice, and removeListener
        // takes out one occurrence.
        if (listener != null) {
            synchronized (this) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(WeatherListener listener)
    {
        if (listener != null) {
            synchronized (this) {
                listeners.remove(listener);
            }
        }
    }

    private void startRequest(String cityID) {
        String requestID = cityID;
        // The city code doubles as the request id.
        WeatherTask task = new WeatherTask(this, context, cityID, requestID);
        BaseService.onEvent(task);
    }

    /**
     * 保存cityID的天气信息并通知监听者
     */
    private void storeWeather(String cityID, WeatherInfo weatherInfo)
    {
        // Must run before the put, because it reads the previous entry for the same key.
        mergeWeather(cityID, weatherInfo);
        cache.put(cityID, weatherInfo);
        synchronized (this) {
            // Callbacks run under the lock on the thread that handled the signal. A callback that
            // adds or removes a listener changes the list mid-iteration and throws
            // ConcurrentModificationException.
            for (WeatherListener listener : (List<WeatherListener>)listeners) {
                listener.onWeatherInfo(cityID, weatherInfo);
            }
        }
    }

    //AQI信息可能为空，使用上次获取到的AQI数据代替
    private void mergeWeather(String cityID, WeatherInfo weatherInfo) {
        WeatherInfo tempInfo = (WeatherInfo) cache.get(cityID);
        if (tempInfo != null) {
            // Only null fields are filled, and only when a previous entry exists. For example, a
            // response without an aqi block keeps the last aqi, grade, pm25, pm10, so2 and no2.
            if (weatherInfo.aqi == null) {
                weatherInfo.aqi = tempInfo.aqi;
            }
            if (weatherInfo.aqiDescribe == null) {
                weatherInfo.aqiDescribe = tempInfo.aqiDescribe;
            }
            if (weatherInfo.pm10 == null) {
                weatherInfo.pm10 = tempInfo.pm10;
            }
            if (weatherInfo.pm25 == null) {
                weatherInfo.pm25 = tempInfo.pm25;
            }
            if (weatherInfo.so2 == null) {
                weatherInfo.so2 = tempInfo.so2;
            }
            if (weatherInfo.no2 == null) {
                weatherInfo.no2 = tempInfo.no2;
            }
        }
    }

    /**
     * Error codes: 100 task failure, 200 empty JSON, 201 JSON parse error, 202 missing or zero rc,
     * 203 missing forecast, 204 empty forecast array.
     */
    final void notifyError(String cityID, int errorCode, String msg)
    {
        synchronized (this) {
            for (WeatherListener listener : (List<WeatherListener>)listeners) {
                listener.onWeatherError(cityID, errorCode, msg);
            }
        }
    }

    @Override
    public void onSignalReceived(Signal signal)
    {
        int code = signal.getCode();
        // Only signal 10012 is handled; every other code is ignored.
        if (10012 == code) {
            Logger.info(getClass(),"handleSignal API_TASK_GET_WEATHER_INFO");
            String cityCode = signal.getExtras().getString("cityCode");
            String json = signal.getExtras().getString("weather_info");
            parseWeather(cityCode, json);
        }
    }

    private void parseWeather(String cityID, String json){

        String cityName = AirPurifierApp.checkForegroundSize().getCityName(cityID);
        // An empty city code is only logged, so listeners hear nothing for it.
        if (TextUtils.isEmpty(cityID)) {
            Logger.error(getClass(),"ERROR: 特殊异常 天气信息CityCode获取失败！");
            return;
        }
        if (TextUtils.isEmpty(json)) {
            notifyError(cityID, 200, "网络请求失败 json信息不存在");
            return;
        }

        try
        {
            JSONObject jsonObj = new JSONObject(json);
            //---------------------------- 解析天气信息
            if (!jsonObj.has("rc")) {
                notifyError(cityID, 202, "forecast返回总数不存在");
                return;
            } else {
                int forecastCount = jsonObj.getInt("rc");
                if (forecastCount <= 0) {
                    notifyError(cityID, 202, "forecast返回总数为0");
                    return;
                }
            }

            if (!jsonObj.has("forecast")) {
                notifyError(cityID, 203, "forecast内容不存在");
                return;
            }

            JSONObject forecastObject = jsonObj.getJSONObject("forecast");
            // getJSONArray throws when the city key is absent, which the catch reports as 201; an
            // empty array gets 204.
            JSONArray forecastArray = forecastObject.getJSONArray(cityID);
            if (forecastArray == null || forecastArray.length() <= 0) {
                notifyError(cityID, 204, "forecast array内容不存在");
                return;
            }
            WeatherInfo weatherInfo = new WeatherInfo();
            // Stamped here, so the cache age counts from parse time, not request time.
            weatherInfo.fetchTime = System.currentTimeMillis();
            weatherInfo.rawJson = json;
            weatherInfo.cityCode = cityID;
            weatherInfo.cityName = cityName;
            weatherInfo.forecasts = new WeatherForecast[forecastArray.length()];

            for (int i = 0; i < forecastArray.length(); i++) {
                JSONObject forecastItem = forecastArray.getJSONObject(i);
                WeatherForecast forecast = new WeatherForecast();
                weatherInfo.forecasts[i] = forecast;

                forecast.date = forecastItem.getString("date");

                String weatherText = null;
                int icon = 0;
                JSONArray weatherCodeArray = forecastItem.getJSONArray("wc");
                // One code gives its description and icon. Two or more use the first two codes,
                // joined through the weather_describe string when they differ, with the first
                // code's icon. Example: [1, 3] formats descriptions 1 and 3 and takes icon 1. An
                // empty array leaves weather null and icon 0.
                if (weatherCodeArray.length() == 1) {
                    int code = checkWeatherCode(weatherCodeArray.getInt(0));
                    weatherText = weatherDescriptions[code];
                    icon = weatherIcons[code];
                } else if (weatherCodeArray.length() > 1) {
                    int morningWeatherCode = checkWeatherCode(weatherCodeArray.getInt(0));
                    int nightWeatherCode = checkWeatherCode(weatherCodeArray.getInt(1));
                    if (morningWeatherCode != nightWeatherCode) {
                        weatherText = context.getString(R.string.weather_describe, weatherDescriptions[morningWeatherCode],
                                weatherDescriptions[nightWeatherCode]);
                    } else {
                        weatherText = weatherDescriptions[morningWeatherCode];
                    }
                    icon = weatherIcons[morningWeatherCode];
                } else {
                    Logger.error(getClass(), "weatherCodeArray 没有信息--无法获取天气信息");
                }
                forecast.weather = weatherText;
                forecast.icon = icon;
                // date, th and tl are required in every item; a missing one throws, and the whole
                // response fails as 201.
                forecast.temperatureHigh = forecastItem.getInt("th");
                forecast.temperatureLow = forecastItem.getInt("tl");
                // get throws when tn is absent, failing the whole response; a present non-integer
                // value keeps the -274 default.
                Object tempObject = forecastItem.get("tn");
                if (tempObject instanceof Integer) {
                    forecast.temperatureNow = ((Integer) tempObject).intValue();
                }
            }

            //---------------------------- 解析天气报警提醒信息
            if (jsonObj.has("alert_list")) {
                JSONObject alertListObject = jsonObj.getJSONObject("alert_list");
                // Alerts are optional: without an alert_list or a key for this city, alerts stays
                // null.
                if (!alertListObject.has(cityID)) {
                    Logger.debug(getClass(), "alert信息cityCode不存在: " + jsonObj);
                } else {
                    JSONArray alertArray = alertListObject.getJSONArray(cityID);
                    if (alertArray != null && alertArray.length() > 0) {
                        weatherInfo.alerts = new WeatherAlert[alertArray.length()];
                        for (int i = 0; i < alertArray.length(); i++) {
                            JSONObject alertObject = alertArray.getJSONObject(i);
                            WeatherAlert weatherAlert = new WeatherAlert();
                            weatherInfo.alerts[i] = weatherAlert;

                            // Out-of-range level and type codes fall back to 0, so the description
                            // lookups stay in bounds. pt, et, tt and desc are all required.
                            weatherAlert.level = checkAlertLevel(alertObject.getInt("al"));
                            weatherAlert.levelDescribe = alertLevelDescriptions[weatherAlert.level];

                            int alertCode = checkAlertCode(alertObject.getInt("at"));
                            weatherAlert.simpleDescribe = alertDescriptions[alertCode];

                            weatherAlert.publishTime = alertObject.getString("pt");
                            weatherAlert.expiredTime = alertObject.getString("et");
                            weatherAlert.title = alertObject.getString("tt");
                            weatherAlert.detailDescribe = alertObject.getString("desc");
                        }
                    }
                }
            } else {
                Logger.debug(getClass(), "无天气警报信息 Alert 不存在");
            }

            // ---------------------------- 解析AQI 如果没有这些信息，则保留
            if (jsonObj.has("aqi")) {
                JSONObject aqiJsonObject = jsonObj.getJSONObject("aqi");
                // All six AQI fields are read together, and if any is missing the whole response
                // fails with 201. A missing aqi block or city key leaves them null for
                // mergeWeather.
                if (aqiJsonObject.has(cityID)) {
                    JSONObject aqiObject = aqiJsonObject.getJSONObject(cityID);
                    weatherInfo.aqi = aqiObject.getString("aqi");
                    weatherInfo.aqiDescribe = aqiObject.getString("grade");
                    weatherInfo.pm25 = aqiObject.getString("pm25");
                    weatherInfo.pm10 = aqiObject.getString("pm10");
                    weatherInfo.no2 = aqiObject.getString("no2");
                    weatherInfo.so2 = aqiObject.getString("so2");
                }
            }
            // Reached only when every required field parsed, so a failed parse leaves the previous
            // cache entry untouched.
            storeWeather(cityID, weatherInfo);
        } catch (JSONException ex) {
            notifyError(cityID, 201, "json信息解析错误： " + ex.getMessage());
        }
    }

    /**
     * The result indexes both weatherDescriptions and weatherIcons, so the icon array must be at
     * least as long as the descriptions.
     */
    private int checkWeatherCode(int code) {
        if (code < 0 || code > maxWeatherCode) {
            Logger.error(getClass(), "lgy checkWeatherCode Error: " + code);
            code = 0;
        }
        return code;
    }

    /**
     * Valid levels run from 0 to maxAlertLevel inclusive; for example, with 5 level descriptions a
     * level of 7 becomes 0.
     */
    private int checkAlertLevel(int level) {
        if (level < 0 || level > maxAlertLevel) {
            Logger.error(getClass(), "lgy checkWeatherAlertLevel Error: " + level);
            level = 0;
        }
        return level;
    }

    private int checkAlertCode(int code) {
        // Uses >= because alertCodeCount is the array length, not the highest index.
        if (code < 0 || code >= alertCodeCount) {
            Logger.error(getClass(), "lgy checkWeatherAlertCode Error: " + code);
            code = 0;
        }
        return code;
    }
}
