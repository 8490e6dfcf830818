package com.velberia.airpurifier;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cm.impl.InfocConfigImpl;
import com.cm.impl.InfocEnvImpl;
import com.cm.base.app.AppContext;
import com.cm.base.log.Logger;
import com.cm.base.crash.CrashHandler;
import com.cm.kinfoc.api.InfocConfig;
import com.cm.kinfoc.api.InfocEnv;
import com.galbemex.R;
import com.galbemex.app.AppHolder;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.DevicePrefsManager;
import com.velberia.airpurifier.model.CityLocation;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.service.ServiceState;
import com.velberia.airpurifier.service.push.PushService;
import com.velberia.airpurifier.stats.CityCodeManager;
import com.velberia.airpurifier.stats.CrashConfig;
import com.velberia.airpurifier.stats.RankManager;
import com.velberia.airpurifier.stats.WeatherManager;
import com.xxx.framework.BaseApplication;
import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.network.WifiNetworkHelper;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalBroadcaster;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application object that sets up the app for each process it runs in and holds process-wide
 * state. onCreate first sets up the context, logger and crash handler, then runs the shared setup
 * and loads city codes from a file in the main and push processes, and starts the managers and
 * services only in the main process. onAppResumed and onAppStopped resume or stop the device
 * manager and dispatch signal 1000 carrying the foreground or background state. The class also
 * holds a static key/value map, a city-code map used for name lookups, and resources that are
 * built once on first request: weather texts, weather icons and typefaces.
 */
public class AirPurifierApp extends BaseApplication {

    /**
     * Set in onCreate and returned by checkForegroundSize; null before onCreate has run.
     */
    private static AirPurifierApp instance = null;

    /**
     * Maps a city code string to its CityLocation. Filled by loadCityCodes or setCityCodeMap and
     * null until then; because it is static it lasts as long as the process.
     */
    private static Map cityCodeMap;

    /**
     * Process-wide values for putSharedData and getSharedData; cleared in onCreate and again on
     * every onAppStopped, so nothing stored here survives the app going to the background.
     */
    private static HashMap sharedData = new HashMap();

    /**
     * Both arrays stay null until their getter first runs, then are reused.
     */
    private String[] weatherDescriptions;
    private Drawable[] weatherIcons;

    /**
     * Static, so each font file is read at most once per process.
     */
    private static Typeface thinTypeface;
    private static Typeface lightTypeface;

    private long startTime;

    /**
     * Returns the application instance stored in onCreate, or null if onCreate has not run yet.
     */
    public static AirPurifierApp checkForegroundSize() {
        return instance;
    }

    /**
     * A second put with the same key replaces the earlier value.
     */
    public static void putSharedData(String key, Object value) {
        sharedData.put(key, value);
    }

    /**
     * Returns null for a key never stored or one removed by a clear.
     */
    public static Object getSharedData(String key) {
        return sharedData.get(key);
    }

    @Override
    public void onCreate() {
        this.startTime = System.currentTimeMillis();
        super.onCreate();
        AppContext.init(this);
        Logger.init(this, false);
        CrashHandler.getInstance().setConfig(new CrashConfig(this));
        // Drops any leftover values before this instance is published for checkForegroundSize.
        sharedData.clear();
        instance = this;
        // Processes other than the main one and the push one get only the context, logger and
        // crash handler set above.
        if (null == processName || processName.equals("com.galbemex") || processName.equals("com.galbemex:push")) {
            InfocConfig.init(new InfocConfigImpl());
            InfocEnv.init(new InfocEnvImpl());
            AppPrefs.init(this);
            DevicePrefsManager.init(this);
            AppHolder.getInstance().init(this);
            WifiNetworkHelper.getInstance().init();
            // The file is read only while no map is held yet.
            if (cityCodeMap == null) {
                loadCityCodes();
            }
            // Device, weather, city and rank managers, and both services, start only in the main
            // process (or when its name is unknown, which BaseApplication also takes as main).
            if (null == processName || "com.galbemex".equals(processName)) {
                DeviceManager.getInstance().start();
                WeatherManager.init(this);
                CityCodeManager.init(this);
                RankManager.init(this);
                // 启动AirPurifierService
                startService(new Intent(this, AirPurifierService.class));
                // 启动Push服务
                String uid = AppPrefs.getInstance().getString("accountPassport", null);
                // Push starts only when a non-empty uid is stored under accountPassport. It is passed
                // to the service as INTENT_UID.
                if (!TextUtils.isEmpty(uid)) {
                    Logger.info("AirPurifierApp", "---- 启动Push服务");
                    Intent serviceIntent = new Intent(this, PushService.class);
                    serviceIntent.putExtra("INTENT_SOURCE", getClass().getSimpleName());
                    serviceIntent.putExtra("INTENT_UID", uid);
                    startService(serviceIntent);
                }
            } else if ("com.galbemex:push".equals(processName)) {
            }
        }
    }

    @Override
    public void onAppResumed() {
        // The bundle key is the simple class name, "ServiceState", and its value is FOREGROUND
        // here and BACKGROUND in onAppStopped, so listeners on code 1000 tell the two apart only
        // by that value.
        DeviceManager.getInstance().resume();
        Bundle data = new Bundle();
        data.putSerializable(ServiceState.class.getSimpleName(), ServiceState.FOREGROUND);
        dispatchEvent(new Signal(1000, getClass().getName(), data));
    }

    @Override
    public void onAppStopped() {
        // Clearing first means shared values are gone before any listener reacts to the BACKGROUND
        // signal.
        sharedData.clear();
        DeviceManager.getInstance().stop();
        Bundle data = new Bundle();
        data.putSerializable(ServiceState.class.getSimpleName(), ServiceState.BACKGROUND);
        dispatchEvent(new Signal(1000, getClass().getName(), data));
        WeatherManager.getInstance().stop();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public String getVersionName() {
        // Gives back an empty string when the name is missing or the lookup throws; the error is
        // only printed.
        String version = "";
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            if (version == null || version.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public int getVersionCode() {
        // -1 is returned when the package lookup fails.
        int version = -1;
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public String getTelephonyDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Reads the identifier on every call without caching; the platform requires the
        // phone-state permission for this.
        return telephonyManager.getDeviceId();
    }

    public String[] getWeatherDescriptions() {
        if (weatherDescriptions == null) {
            // Loaded from resources on the first call only.
            weatherDescriptions = getResources().getStringArray(R.array.array_weather_descriptions);
        }
        return weatherDescriptions;
    }

    public Drawable[] getWeatherIcons() {
        if (weatherIcons == null) {
            Resources res = getResources();
            // Indexed by weather code, with several codes sharing one icon: for example, indexes 1
            // to 8 all give the rainstorm icon and 9 to 10 give rain. The first and last entries
            // are null. Every drawable is loaded in this single pass.
            weatherIcons = new Drawable[]{
                    null, res.getDrawable(R.drawable.weather_rainstorm), res.getDrawable(R.drawable.weather_rainstorm), res.getDrawable(R.drawable.weather_rainstorm), res.getDrawable(R.drawable.weather_rainstorm), res.getDrawable(R.drawable.weather_rainstorm), res.getDrawable(R.drawable.weather_rainstorm), res.getDrawable(R.drawable.weather_rainstorm), res.getDrawable(R.drawable.weather_rainstorm),
                    res.getDrawable(R.drawable.weather_rain), res.getDrawable(R.drawable.weather_rain), res.getDrawable(R.drawable.weather_lightrain), res.getDrawable(R.drawable.weather_lightrain), res.getDrawable(R.drawable.weather_shower), res.getDrawable(R.drawable.weather_shower), res.getDrawable(R.drawable.weather_shower),
                    res.getDrawable(R.drawable.weather_thunderstorm), res.getDrawable(R.drawable.weather_thunderstorm), res.getDrawable(R.drawable.weather_thunderstorm), res.getDrawable(R.drawable.weather_thunderstorm), res.getDrawable(R.drawable.weather_thunderstorm), res.getDrawable(R.drawable.weather_thunderstorm), res.getDrawable(R.drawable.weather_thunderstorm), res.getDrawable(R.drawable.weather_thunderstorm),
                    res.getDrawable(R.drawable.weather_sunny), res.getDrawable(R.drawable.weather_sunny), res.getDrawable(R.drawable.weather_sunny), res.getDrawable(R.drawable.weather_sunny),
                    res.getDrawable(R.drawable.weather_cloudy), res.getDrawable(R.drawable.weather_cloudy), res.getDrawable(R.drawable.weather_cloudy), res.getDrawable(R.drawable.weather_cloudy), res.getDrawable(R.drawable.weather_cloudy),
                    res.getDrawable(R.drawable.weather_fog), res.getDrawable(R.drawable.weather_fog), res.getDrawable(R.drawable.weather_fog),
                    res.getDrawable(R.drawable.weather_haze), res.getDrawable(R.drawable.weather_haze), res.getDrawable(R.drawable.weather_haze), res.getDrawable(R.drawable.weather_haze),
                    res.getDrawable(R.drawable.weather_snow), res.getDrawable(R.drawable.weather_snow), res.getDrawable(R.drawable.weather_snow), res.getDrawable(R.drawable.weather_snow), res.getDrawable(R.drawable.weather_snow), res.getDrawable(R.drawable.weather_snow), res.getDrawable(R.drawable.weather_snow), res.getDrawable(R.drawable.weather_snow), res.getDrawable(R.drawable.weather_snow), res.getDrawable(R.drawable.weather_snow), res.getDrawable(R.drawable.weather_snow), res.getDrawable(R.drawable.weather_snow),
                    res.getDrawable(R.drawable.weather_sleet), res.getDrawable(R.drawable.weather_sleet), res.getDrawable(R.drawable.weather_sleet), res.getDrawable(R.drawable.weather_sleet), res.getDrawable(R.drawable.weather_sleet), res.getDrawable(R.drawable.weather_sleet), res.getDrawable(R.drawable.weather_sleet),
                    res.getDrawable(R.drawable.weather_typhoon), res.getDrawable(R.drawable.weather_typhoon), res.getDrawable(R.drawable.weather_typhoon),
                    res.getDrawable(R.drawable.weather_freezing), res.getDrawable(R.drawable.weather_freezing), res.getDrawable(R.drawable.weather_freezing), res.getDrawable(R.drawable.weather_freezing), res.getDrawable(R.drawable.weather_hail),
                    res.getDrawable(R.drawable.weather_hail), res.getDrawable(R.drawable.weather_hail), res.getDrawable(R.drawable.weather_hail), res.getDrawable(R.drawable.weather_hail), res.getDrawable(R.drawable.weather_hail), res.getDrawable(R.drawable.weather_haze),
                    null
            };
        }
        return weatherIcons;
    }

    public Typeface getThinTypeface() {
        if (thinTypeface == null) {
            thinTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        }
        return thinTypeface;
    }

    public Typeface getLightTypeface() {
        if (lightTypeface == null) {
            lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        }
        return lightTypeface;
    }

    public void notifyConnectionFailed(String msg, String device) {
        Bundle data = new Bundle();
        data.putString("msg", msg);
        data.putString("device", device);
        // Goes out through SignalBroadcaster as code 1004 named LOCAL_CONNECTION_FAILED, whereas
        // the lifecycle signals above use dispatchEvent.
        SignalBroadcaster.send(this, SignalFactory.create(1004, "LOCAL_CONNECTION_FAILED", data));
    }

    @Override
    public void onSignalReceived(Signal signal) {
        super.onSignalReceived(signal);
    }

    public void setCityCodeMap(Map cityCodeMap) {
        // Replaces the whole static map; passing null sends getCityName and getCityNameEn back to
        // returning the code unchanged.
        storeCityCodeMap(cityCodeMap);
    }

    private static void storeCityCodeMap(Map cityCodeMap) {
        AirPurifierApp.cityCodeMap = cityCodeMap;
    }

    public Map getCityCodeMap() {
        // Never returns null: when no map is held, an empty one is created and stored, so later
        // lookups find nothing instead of taking the null branch.
        if (cityCodeMap == null) {
            cityCodeMap = new HashMap();
        }
        return cityCodeMap;
    }

    /**
     * Returns the district for a known code; if there is no map, or the code is not in it, the
     * code itself comes back unchanged.
     */
    public String getCityName(String cityCode) {
        if (cityCodeMap == null) {
            return cityCode;
        } else {
            CityLocation location = (CityLocation) cityCodeMap.get(cityCode);
            if (location != null) {
                cityCode = location.getDistrict();
            }
            return cityCode;
        }
    }

    /**
     * Same fallback as getCityName, but returns the location's full name.
     */
    public String getCityNameEn(String cityCode) {
        if (cityCodeMap == null) {
            return cityCode;
        } else {
            CityLocation location = (CityLocation) cityCodeMap.get(cityCode);
            if (location != null) {
                cityCode = location.getFullName();
            }
            return cityCode;
        }
    }

    private void loadCityCodes() {
        // The file lives in the app's private files directory; if it is absent, the map stays
        // null.
        File cityCodeFile = new File(getFilesDir() + "/all_city_code.dat");
        if (cityCodeFile.exists()) {
            byte[] fileBuffer = null;
            FileInputStream fileInputStream = null;
            String cityCodeListStr = "";
            try {
                fileBuffer = new byte[(int) cityCodeFile.length()];
                fileInputStream = new FileInputStream(cityCodeFile);
                fileInputStream.read(fileBuffer);
                cityCodeListStr = new String(fileBuffer);
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // The JSON is nested province → city → district, and each district object holds
                // its code under "cc".
                JSONObject jsonObject = new JSONObject(cityCodeListStr);
                // The field is assigned before parsing finishes, so a JSONException partway
                // through leaves it holding only the entries read so far.
                cityCodeMap = new HashMap();
                // count runs across every district in the file, not per city, and advances after
                // each one. The first district gets index 0 and the next 1, and a district whose
                // "cc" repeats an earlier one replaces that map entry but still uses up an index.
                int count = 0;
                for (Iterator<String> provinceKeys = jsonObject.keys(); provinceKeys.hasNext(); ) {
                    String province = provinceKeys.next();
                    JSONObject provinceObject = jsonObject.getJSONObject(province);
                    for (Iterator<String> cityKeys = provinceObject.keys(); cityKeys.hasNext(); ) {
                        String city = cityKeys.next();
                        JSONObject cityObject = provinceObject.getJSONObject(city);
                        for (Iterator<String> districtKeys = cityObject.keys(); districtKeys.hasNext(); count++) {
                            String district = districtKeys.next();
                            JSONObject districtObject = cityObject.getJSONObject(district);
                            String cityCode = districtObject.getString("cc");
                            CityLocation location = new CityLocation(count, province, city, district, cityCode);
                            cityCodeMap.put(cityCode, location);
                        }
                    }
                }
                setCityCodeMap(cityCodeMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
