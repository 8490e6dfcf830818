/*
 * Main screen of the air purifier app. It shows a swipeable pager of the user's devices, a weather
 * header for the first saved city, a drop-down menu and sleep-ranking hints, and it reacts to
 * app-wide signals. onCreate returns early unless isRedirected() is true; otherwise it builds the
 * views, registers this activity and the weather adapter with the device, weather and city
 * managers, and then handles any command carried by the launch intent. onDestroy removes the same
 * registrations. onStart/onStop and onCreate/onDestroy pair up to time foreground and total stay
 * in static counters, which reportStats sends and then zeroes.
 */
package com.velberia.airpurifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.base.log.Logger;
import com.galbemex.R;
import com.galbemex.device.Device;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.DeviceObserver;
import com.galbemex.device.DevicePrefs;
import com.galbemex.device.DevicePrefsManager;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.adapter.DeviceFragmentStateAdapter;
import com.velberia.airpurifier.config.AppInfoConfig;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.velberia.airpurifier.net.http.request.OutdoorPm25Task;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.stats.CityCodeManager;
import com.velberia.airpurifier.stats.CouponManager;
import com.velberia.airpurifier.stats.ListCallback;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.MiuiPermissionHelper;
import com.velberia.airpurifier.stats.RankInfo;
import com.velberia.airpurifier.stats.RankManager;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.stats.WeatherAlert;
import com.velberia.airpurifier.stats.WeatherForecast;
import com.velberia.airpurifier.stats.WeatherInfo;
import com.velberia.airpurifier.stats.WeatherListener;
import com.velberia.airpurifier.stats.WeatherManager;
import com.velberia.airpurifier.util.TaobaoShop;
import com.velberia.airpurifier.view.CustomDialog;
import com.velberia.airpurifier.view.IntegralIncreaseAnimView;
import com.velberia.airpurifier.view.OnListScrollListener;
import com.velberia.airpurifier.view.custom.CustomViewPager;
import com.velberia.airpurifier.view.custom.CustomViewPagerBar;
import com.velberia.airpurifier.view.custom.PageChangeListener;
import com.velberia.airpurifier.weather.WeatherAdapter;
import com.velberia.airpurifier.weather.WeatherLayout;
import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.util.DisplayUtil;
import com.xxx.framework.toast.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, list-scroll, city-list, weather and pager-change listener, so those
 * callbacks below are driven by the views and managers it registers with in initViews and
 * onCreate.
 */
public class ActivityDeviceList extends AirpurifierBaseActivity implements View.OnClickListener, OnListScrollListener, ListCallback, WeatherListener, PageChangeListener {

    private static final String TAG = "ActivityDeviceList";

    private ViewGroup titleBar;
    private TextView cityText;
    private TextView weatherText;
    TextView sleepPopText;
    private TextView myDeviceText;
    private ImageButton menuButton;
    private ImageButton sleepButton;
    private View locationView;

    private CustomViewPager devicePager;
    DeviceFragmentStateAdapter deviceAdapter;

    IntegralIncreaseAnimView integralView;

    private com.velberia.airpurifier.weather.WeatherAdapter weatherAdapter;

    /**
     * Set together with changedDeviceId and changedFanMode when the launch intent asks for a fan
     * mode; the signal 10003 handler reads all three to confirm that mode and then clears this
     * flag.
     */
    boolean waitingFanChange;
    private String changedDeviceId;
    private int changedFanMode;

    /**
     * Code of the first city in the city list; the weather header, the forecast screen and
     * fetchWeather all use it, and it stays null while the list is empty.
     */
    private String cityCode;

    private LayoutInflater inflater;

    private ListView menuList;
    PopupWindow menuPopup;
    /**
     * Raw list that onResume runs as Runnables and then clears.
     */
    List pendingTasks;
    boolean fanChangePending;
    Handler mainHandler;
    /**
     * Starting at 0 makes the first back press always land in the toast branch, because the
     * current time minus 0 is far above 2000 ms.
     */
    private long lastBackPressTime = 0L;
    BroadcastReceiver closeDialogReceiver;
    private boolean created = true;
    /**
     * Starts true, so runWhenResumed takes the ResumeTaskRunnable path until the first onResume.
     */
    boolean paused = true;
    /**
     * -1 means no page yet, so the first onPageScrolled call at position 0 counts as a change and
     * selects the first device.
     */
    private int currentPage = -1;
    private Context context;
    /**
     * Created with the field, added to DeviceManager in onCreate and removed in onDestroy.
     */
    private DeviceObserver resultListener = new DeviceUpdateListener(this);



    /**
     * A new launch of this instance may carry a bundle under "app_version", which is replayed
     * after a delay just like on first creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showDelayedForecast(intent.getBundleExtra("app_version"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.context = this;
        // Read before super.onCreate. When it is false, onCreate returns with no layout and no
        // mainHandler or adapter, which is why showDelayedForecast checks mainHandler for null.
        boolean isredir = isRedirected();
        super.onCreate(savedInstanceState);
        // Marks the start of the stay that trackStay(true) in onDestroy closes. It runs even when
        // onCreate returns early.
        trackStay(false);
        if (!isredir) {
            Logger.info(TAG, "onCreate, but main activity not create, return");
            return;
        }
        Logger.info(TAG, "onCreate");
        // Needed by showDelayedForecast and onActivityResult; it is only created on this full
        // path.
        mainHandler = new Handler();
        DeviceManager.getInstance().addObserver(resultListener);
        created = false;
        setContentView(R.layout.layout_air_device_main);
        initViews();
        initMenu();
        // Both listeners require initViews to have run first, because weatherAdapter is created
        // there.
        WeatherManager.getInstance().addListener(weatherAdapter);
        WeatherManager.getInstance().addListener((WeatherListener) this);
        CityCodeManager.getInstance().addListener((ListCallback) this);
        // These steps run after initViews because selectSpecialDevice and handleIntentCommand use
        // deviceAdapter and devicePager. The intent command comes last, so a pager position it
        // sets overrides the one chosen by selectSpecialDevice.
        checkPendingPopup();
        showSleepGuide();
        loadRankInfo();
        selectSpecialDevice();
        handleIntentCommand();
    }

    /**
     * The "INTENT_TYPE_COMMAND" extra picks the action and defaults to 0. Commands 3 and 4 match
     * "INTENT_DID" against device MACs, switch the pager to that device, and then open the filter
     * change or device detail screen. If no device matches, they only log. Any unlisted command
     * schedules the delayed restore of the "app_version" bundle.
     */
    private void handleIntentCommand() {
        Intent i=this.getIntent();
        int command=i.getIntExtra("INTENT_TYPE_COMMAND",0);
        switch (command){
            case 2:
                TaobaoShop.openTaobaoShop(ActivityDeviceList.this);
                // The timestamp argument is in seconds since the epoch, from currentTimeMillis
                // divided by 1000.
                LbapReporter.reportChangeFilter(6,0, 5,(int)(System.currentTimeMillis()/1000),"",0, String.valueOf(0),0);
                break;
            case 3:
                String did = i.getStringExtra("INTENT_DID");
                int servicePosition = findDevicePosition(did);
                if (servicePosition >= 0) {
                    devicePager.setCurrentItem(servicePosition);
                    Intent intent= new Intent(this, FilterChangeActivity.class);
                    intent.putExtra("entrance_type",5);
                    startActivity(intent);
                } else {
                    Logger.warn(TAG,"filter 进入更换滤网页面失败 无法找到对应设备 DID：%s",did);
                }
                break;
            case 4:
                String device_id= i.getStringExtra("INTENT_DID");
                int devicePosition=findDevicePosition(device_id);
                if (devicePosition >= 0) {
                    devicePager.setCurrentItem(devicePosition);
                    Intent intent = new Intent();
                    intent.setClass(this, ActivityDeviceDetailNew.class);
                    intent.putExtra("scroll_to", 2);
                    intent.putExtra("source",1);
                    startActivity(intent);
                    Logger.verbose(TAG, "filter clean 进入清理滤网页面 DID: %s",device_id);
                } else {
                    Logger.warn(TAG,"filter 进入清理滤网页面失败 无法找到对应设备 DID：%s",device_id);

                }
                break;
            default:
                showDelayedForecast(i.getBundleExtra("app_version"));
        }


    }

    /**
     * Shows the ranking screen on its own at most once per install. The "sleep_guide_pop" flag is
     * set to false after the screen is launched, and only when the current rank info has data and
     * has not been shown today. The screen returns with request code 901, which onActivityResult
     * handles.
     */
    private void showSleepGuide() {
        if (AppPrefs.getInstance().getBoolean("sleep_guide_pop", true)) {
            RankInfo rank = RankManager.getInstance().getCurrentRankInfo();
            if ((rank != null) && (rank.rankData != null)) {
                if (!rank.isShownToday()) {
                    Logger.debug(TAG, "checkShowGuideSleep");
                    Intent intent = new Intent(this, ActivityRanking.class);
                    intent.putExtra("INTENT_RANK_INFO", rank.rankData);
                    intent.putExtra("intent_flag_pagesource", 2);
                    startActivityForResult(intent, 901);
                    AppPrefs.getInstance().putBoolean("sleep_guide_pop", false);
                    RankManager.getInstance().startPushService();
                }
            }
        }
    }

    /**
     * Runs only when the server reports at least one device. One IntegralCallback, which holds the
     * device count and the manager, receives the results of all three coupon checks.
     */
    private void loadRankInfo() {
        int deviceCount = DeviceManager.getInstance().getServerDeviceCount();
        if (deviceCount > 0) {
            CouponManager manager = CouponManager.getInstance();
            IntegralCallback callback = new IntegralCallback(this, deviceCount, manager);
            manager.checkFirstBind("", callback);
            manager.checkOpenApplicationToday(callback);
            manager.checkUseDeviceToday(callback);
        }

    }



    /**
     * Linear search that compares did with each bound device's MAC and returns the first index. It
     * returns -1 when the adapter is missing, the list is empty or nothing matches. For example,
     * MACs [A, B, C] with did B give 1.
     */
    private int findDevicePosition(String did) {
        int position = -1;
        if (deviceAdapter != null) {
            List<Device> bindDevicesList = deviceAdapter.getBindDevices();
            if (null == bindDevicesList || bindDevicesList.size() == 0) {
                Logger.info(TAG, "no has any device(s) bind");
                return position;
            }

            for (int i = 0; i < bindDevicesList.size(); i++) {
                Device device = bindDevicesList.get(i);
                if (device != null) {
                    String mac = device.getMac();
                    if (did.equals(mac)) {
                        position = i;
                        break;
                    }
                }
            }
        }
        return position;
    }

    /**
     * Applies the launch extras "deviceId" (a MAC) and "fan_mode". Only modes 0, 1 and 2 are sent
     * to the device; any other value, including the -1 default, only shows a toast. position grows
     * only for devices that do not match, so after the break it is the matching index. For
     * example, a match at index 2 selects page 2.
     */
    private void selectSpecialDevice() {
        boolean windModeValidate= false;
        boolean deviceFound = false;
        List<Device> bindDevicesList = deviceAdapter.getBindDevices();
        if (null == bindDevicesList || bindDevicesList.size() == 0) {
            Logger.info(TAG, "no has any device(s) bind");
            return;
        }

        Intent intent = getIntent();
        String mac = intent.getStringExtra("deviceId");
        if (TextUtils.isEmpty(mac)) {
            Logger.info(TAG, "no special device to select");
            return;
        }
        Logger.verbose(TAG, "the special device(mac): %s be selected", mac);
        int position = 0;
        for (Device device : bindDevicesList) {
            if ((device != null) && (mac.equals(device.getMac()))) {
                deviceFound = true;
                int fanMode = intent.getIntExtra("fan_mode", -1);
                Logger.verbose(TAG, "will change to wind mode: %d", fanMode);
                switch (fanMode) {
                    case 2: {
                        windModeValidate = true;
                        break;
                    }
                    case 0: {
                        windModeValidate = true;
                        break;
                    }
                    case 1: {
                        windModeValidate = true;
                        break;
                    }
                    default: {
                        ToastHelper.makeText(this,"不识别的风档模式", Toast.LENGTH_SHORT).showOrCancel();
                        break;
                    }
                }

                if (windModeValidate) {
                    // Records the request so that a later device update signal for this MAC can
                    // confirm it. ResetFlagRunnable is posted on the pager 3000 ms later.
                    device.setSpeedMode(fanMode);
                    waitingFanChange = true;
                    changedDeviceId = mac;
                    changedFanMode = fanMode;
                    devicePager.postDelayed(new ResetFlagRunnable(this), 3000);
                }
                break;
            }
            position++;
        }
        // Index 0 is skipped, and so is a MAC that was not found, because the pager already starts
        // on page 0.
        if (deviceFound && (position > 0)) {
            devicePager.setCurrentItem(position);
        }
    }

    /**
     * Called when signal 10001 reports that a device was just bound. BindDeviceIntegralCallback
     * receives the first-bind check result.
     */
    private void refreshDeviceList() {
        CouponManager manager = CouponManager.getInstance();
        BindDeviceIntegralCallback cb = new BindDeviceIntegralCallback(this);
        manager.checkFirstBind("", cb);
    }

    /**
     * When resumed, the task is posted straight to the UI thread. When paused, it is wrapped in
     * ResumeTaskRunnable, which receives this activity along with the task.
     */
    void runWhenResumed(Runnable task) {
        if (!paused) {
            Logger.info(TAG, "run task not add to TasksOfResume queue");
            runOnUiThread(task);
        } else {
            Logger.info(TAG, "post task to TasksOfResume queue");
            runOnUiThread(new ResumeTaskRunnable(this, task));
        }
    }

    /**
     * A null bundle or a missing mainHandler, which happens when onCreate returned early, makes
     * this a no-op. Otherwise RestoreStateRunnable runs after 2000 ms.
     */
    private void showDelayedForecast(Bundle extras) {
        if (extras != null && mainHandler != null) {
            mainHandler.postDelayed(new RestoreStateRunnable(this, extras), 2000L);
        }
    }

    /**
     * The auto-run permission dialog is offered only to users with at least one server device, and
     * only while AppInfoConfig says the special settings have not been shown.
     */
    private void checkPendingPopup() {
        if (DeviceManager.getInstance().getServerDeviceCount() == 0) {
            return;
        }
        AppInfoConfig config = AppInfoConfig.getInstance(this);
        if (!config.isSpecialSettingsShown()) {
            MiuiPermissionHelper.showMiuiAutoRunDialog(this, titleBar);
        }
    }

    /**
     * getMenuType's result drives three things: whether the red alert marker on the menu button is
     * visible, how MenuItemAdapter renders its items, and what MenuItemClickListener does, which
     * also receives the marker view. The popup is inflated once here and reused by every showMenu
     * call.
     */
    private void initMenu() {
        MenuItemType info = getMenuType();
        View alert = ViewUtils.findView(this, R.id.iv_menu_alert);
        alert.setVisibility(info != null ? View.VISIBLE : View.GONE);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View menuView = inflater.inflate(R.layout.menu_popup, null);
        menuPopup = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup or the back key dismiss it.
        menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg));
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        menuPopup.setTouchable(true);
        menuList = (ListView) menuView.findViewById(R.id.lvMenu);
        menuList.setAdapter(new MenuItemAdapter(this, this, R.layout.menu_item, R.id.txtMenuItem, this.getResources().getStringArray(R.array.array_menu_items), info));
        menuList.setDivider(null);
        menuList.setOnItemClickListener(new MenuItemClickListener(this, info, alert));
    }

    /**
     * Returns BONUS_MINE until the preference under that item's key becomes true, and null from
     * then on. A null result hides the alert marker.
     */
    private MenuItemType getMenuType() {
        MenuItemType type = MenuItemType.BONUS_MINE;
        if (AppPrefs.getInstance().getBoolean(type.getKey(), false)) {
            type = null;
        }
        return type;
    }

    /**
     * setCompoundDrawables uses the drawable's bounds as given, so the bounds are set to the
     * intrinsic size first; a drawable without bounds would not be drawn.
     */
    Drawable getBoundedDrawable(int resId) {
        Drawable d = getResources().getDrawable(resId);
        if (d != null) {
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        return d;
    }

    /**
     * Scales the bounds rather than the bitmap, and truncates to int. For example, a 60×60 icon at
     * 0.66 gives 39.6, which becomes 39×39.
     */
    private Drawable getScaledDrawable(int resId, float ratioX, float ratioY) {
        Drawable d = getResources().getDrawable(resId);
        if (d != null) {
            int width = (int) (d.getIntrinsicWidth() * ratioX);
            int height = (int) (d.getIntrinsicHeight() * ratioY);
            d.setBounds(0, 0, width, height);
        }
        return d;
    }

    private List getCityList() {
        return CityCodeManager.getInstance().getCityCodes();
    }

    /**
     * Finds and wires the title, menu, sleep and location views. It then attaches the device pager
     * with its page indicator and the weather card layout. When the city list is not empty, it
     * selects the first city and immediately shows its name and weather.
     */
    private void initViews() {
        sleepPopText = (TextView) ViewUtils.findView(this, R.id.tv_pop_sleep);
        weatherText = (TextView) ViewUtils.findView(this, R.id.tv_home_weather);
        sleepPopText.setOnClickListener(this);
        weatherText.setOnClickListener(this);
        titleBar = (ViewGroup) findViewById(R.id.rlt_title);
        myDeviceText = (TextView) findViewById(R.id.tv_my_device);
        menuButton = (ImageButton) findViewById(R.id.btn_menu);
        sleepButton = (ImageButton) findViewById(R.id.btn_sleep);
        menuButton.setOnClickListener(this);
        sleepButton.setOnClickListener(this);
        locationView = ViewUtils.findView(this, R.id.lyt_location);
        locationView.setOnClickListener(this);
        cityText = (TextView) ViewUtils.findView(locationView, R.id.tv_city_location);
        integralView = (IntegralIncreaseAnimView) ViewUtils.findView(this, R.id.integral_view);
        devicePager = (CustomViewPager) ViewUtils.findView(this, R.id.cvp_devices);
        // Keeps up to three device pages on each side of the current one alive while swiping.
        devicePager.setOffscreenPageLimit(3);
        CustomViewPagerBar viewPagerBar = (CustomViewPagerBar) ViewUtils.findView(this, R.id.cvpb_devices);
        devicePager.setCustomViewPagerBar(viewPagerBar);
        deviceAdapter = new DeviceFragmentStateAdapter(this.getSupportFragmentManager());
        devicePager.setAdapter(deviceAdapter);
        devicePager.setOnPageChangeListener(this);
        // Server devices feed the bound list and bound devices feed the unauthorised list.
        // updateWeather later hands the outdoor PM2.5 to the pages.
        deviceAdapter.setBindDevices(DeviceManager.getInstance().getServerDevices());
        deviceAdapter.setUnAuthDevices(DeviceManager.getInstance().getBoundDevices());
        weatherAdapter = new WeatherAdapter(this, getCityList());
        WeatherLayout weatherLayout = new WeatherLayout(this);
        weatherLayout.setWeatherAdapter(weatherAdapter);
        ((ViewGroup) ViewUtils.findView(this, R.id.lyt_weather_cards)).addView(weatherLayout);
        // The list is fetched again here, so cityCode is the first entry at this moment, matching
        // the list given to the adapter just before.
        List list = getCityList();
        if (list != null && list.size() > 0) {
            cityCode = (String) list.get(0);
            updateCityName();
            updateWeather(true);
            fetchWeather(cityCode);
        }
    }

    /**
     * The view is made visible before the animation starts. HideAnimatorListener receives this
     * activity so it can act when the animation ends.
     */
    void playIntegralAnim(List added, List removed) {
        integralView.setVisibility(View.VISIBLE);
        integralView.startDelayed(added, removed, new HideAnimatorListener(this));
    }

    /**
     * The city name is looked up through the object returned by
     * AirPurifierApp.checkForegroundSize.
     */
    private void updateCityName() {
        cityText.setText(AirPurifierApp.checkForegroundSize().getCityName(cityCode));
    }

    /**
     * With refresh true the info comes from refreshWeatherInfo, and with false from
     * getWeatherInfo. Only the first forecast is shown. For example, temperatureNow 25 produces
     * text that starts with "25° " followed by the weather string. The icon is drawn at 66% of its
     * size.
     */
    private void updateWeather(boolean refresh) {
        WeatherInfo info = null;
        if (refresh) {
            info = WeatherManager.getInstance().refreshWeatherInfo(cityCode);
        } else {
            info = WeatherManager.getInstance().getWeatherInfo(cityCode);
        }

        // Any weather result, even one without forecasts, gives the pages its outdoor PM2.5.
        if(info !=null) {
            deviceAdapter.setDeviceId(info.pm25);
        }

        if (info != null && info.forecasts != null && info.forecasts.length > 0) {
            WeatherForecast forecast = info.forecasts[0];
            if (forecast != null) {
                weatherText.setText(forecast.temperatureNow + "° " + forecast.weather);
                weatherText.setAlpha(0.8f);
                Drawable icon = getScaledDrawable(forecast.icon, 0.66f, 0.66f);
                weatherText.setCompoundDrawables(icon, null, null, null);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerCloseReceiver();
        trackForeground(false);
    }

    /**
     * paused is cleared before the queued tasks run, so anything they pass to runWhenResumed goes
     * straight to the UI thread. The tasks run in list order on this thread, and then the list is
     * emptied.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if ((pendingTasks != null) && (pendingTasks.size() > 0)) {
            for (Runnable task : (List<Runnable>)pendingTasks) {
                task.run();
            }
            pendingTasks.clear();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, runWhenResumed wraps tasks in ResumeTaskRunnable.
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * The foreground period is closed before the receiver is removed, mirroring the order in
     * onStart.
     */
    @Override
    protected void onStop() {
        trackForeground(true);
        unregisterCloseReceiver();
        super.onStop();
    }

    /**
     * Removes every observer and listener added in onCreate. trackStay(true) runs before
     * reportStats, so stayedSeconds is filled in before being sent and then zeroed.
     */
    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy");
        DeviceManager.getInstance().removeObserver(resultListener);
        WeatherManager.getInstance().removeListener(weatherAdapter);
        WeatherManager.getInstance().removeListener((WeatherListener) this);
        CityCodeManager.getInstance().removeListener(this);
        releaseAdapter();
        trackStay(true);
        reportStats();
        super.onDestroy();
    }

    private void releaseAdapter() {
        if (deviceAdapter != null) {
        }
    }

    /**
     * The popup is shifted 64 dp left and 40 dp up from the anchor's lower-left corner, with dp
     * converted to pixels for this screen.
     */
    private void showMenu(View menuView) {
        LbapReporter.reportUiClick(50);
        menuPopup.showAsDropDown(menuView, -DisplayUtil.dpToPx(this, 64.0F), -DisplayUtil.dpToPx(this, 40.0F));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu: {
                showMenu(v);
                break;
            }
            case R.id.lyt_location: {
                openCityManager();
                break;
            }
            case R.id.btn_sleep:
            case R.id.tv_pop_sleep: {
                // The current device is the one onPageScrolled last stored. An offline device
                // opens the re-add dialog instead of the ranking screen.
                AirDeviceImpl device = (AirDeviceImpl) DeviceManager.getCurrentDevice();
                if (device != null) {
                    if (device.isOffline()) {
                        showReAddDialog();
                        return;
                    }
                    Intent intent = new Intent(this, ActivityRanking.class);
                    intent.putExtra("intent_flag_pagesource", 3);
                    // The page source starts at 3. If the hint bubble is visible, its tag refines
                    // it: tag 911, set by onActivityResult, gives 5, and tag 912, set by
                    // showRankDialog, gives 4. A missing or non-Integer tag throws during the cast
                    // or unboxing, is swallowed, and leaves 3. Clicking also hides the bubble.
                    if (sleepPopText.getVisibility() == View.VISIBLE) {
                        sleepPopText.setVisibility(View.INVISIBLE);
                        int pagesource = 0;
                        try {
                          pagesource = (Integer)sleepPopText.getTag();
                        } catch (Exception e) {
                        }
                        switch (pagesource) {
                            case 911:
                                intent.putExtra("intent_flag_pagesource", 5);
                                break;
                            case 912:
                                intent.putExtra("intent_flag_pagesource", 4);
                                break;
                            default:
                                break;
                        }
                    }
                    LbapReporter.reportUiClick(56);
                    startActivity(intent);
                }
                break;
            }

            case R.id.tv_home_weather: {
                openForecast();
                LbapReporter.reportUiClick(13);
                break;
            }

            default: {
                break;
            }
        }
    }

    private void openCityManager() {
        Intent intent = new Intent(this, ActivityCityManager.class);
        intent.putExtra("isAddCity", false);
        intent.putExtra("position", 0);
        startActivity(intent);
        LbapReporter.reportUiClick(11);
    }

    /**
     * A LinkedHashMap keeps the three labels in the order cancel, delete, add when handed to
     * CustomDialog. Each action receives this activity.
     */
    public void showReAddDialog() {
        Map actions = new LinkedHashMap();
        actions.put(getString(R.string.cancel), new EmptyCallback(this));
        actions.put(getString(R.string.offline_dialog_delete), new DeleteDeviceAction(this));
        actions.put(getString(R.string.offline_dialog_add), new OpenAddDeviceAction(this));
        CustomDialog dialog = new CustomDialog(this, getString(R.string.re_add_devices), getString(R.string.re_add_devices_content), actions);
        dialog.show();
    }

    public void openDeviceDetail() {
        Intent intent = new Intent(this, ActivityDeviceDetailNew.class);
        startActivity(intent);
    }

    /**
     * Does nothing until a city is selected. The forecast screen receives the city code, the
     * cached raw weather JSON if any, and a text built from the first alert's simple description
     * and level description plus a suffix.
     */
    public void openForecast() {
        if (!TextUtils.isEmpty(cityCode)) {
            WeatherInfo info = WeatherManager.getInstance().getWeatherInfo(cityCode);
            Intent forecast = new Intent(this, ActivityForecast.class);
            forecast.putExtra("cityCode", cityCode);
            if (info != null) {
                forecast.putExtra("weatherInfoJsonStr", info.rawJson);
                WeatherAlert alerts[] = info.alerts;
                if (alerts != null && alerts.length > 0) {
                    forecast.putExtra("weatherAlertStr", alerts[0].simpleDescribe + alerts[0].levelDescribe + "警报");
                }
            }
            startActivity(forecast);
        }
    }

    /**
     * Each case handles one app-wide signal code, and unknown codes are ignored. Only the
     * end-of-task code is a named constant; the others are plain numbers.
     */
    @Override
    public void onSignalReceived(Signal signal) {
        super.onSignalReceived(signal);
        int signalCode = signal.getCode();
        switch (signalCode) {
            case SignalFactory.TASK_END_SIGNAL_CODE: {
                dismissProgressDialog();
                break;
            }
            case 10001: {
                Bundle extras = signal.getExtras();
                // Only a refresh caused by binding a device triggers the coupon check in
                // refreshDeviceList; other refreshes are just logged.
                if ((extras != null) && extras.getBoolean("from_bind_device")) {
                    Logger.debug(TAG, "refresh device list from bind device");
                    refreshDeviceList();
                } else {
                    Logger.debug(TAG, "refresh device list but not from bind device");
                }
                break;
            }
            case 10004: {
                // Reloads the bound devices from DeviceManager into the adapter's unauthorised
                // list.
                List bindDevices = DeviceManager.getInstance().getBoundDevices();
                if (deviceAdapter != null) {
                    deviceAdapter.setUnAuthDevices(bindDevices);
                }
                break;
            }
            case 10003: {
                Bundle extras = signal.getExtras();
                // Confirms a fan change requested through the launch intent. The first update for
                // the same device id clears the flag, even when the mode differs. The toast
                // appears only when the mode read back equals changedFanMode; for example, a
                // request for mode 2 that reads back 2 shows the mode 2 message.
                if (waitingFanChange && (extras != null)) {
                    String did = extras.getString("did");
                    if (!TextUtils.isEmpty(did) && TextUtils.equals(did, changedDeviceId)) {
                        waitingFanChange = false;
                        // The fan mode is read back through getSpeedMode, the counterpart of
                        // the setSpeedMode call that requested it.
                        int fanMode = DeviceManager.getInstance().getServerDevice(did).getSpeedMode();
                        if (changedFanMode == fanMode) {
                            String message = null;
                            switch (fanMode) {
                                case 0: {
                                    message = "已切换至自动档";
                                    break;
                                }
                                case 1: {
                                    message = "已切换至静音档";
                                    break;
                                }
                                case 2: {
                                    message = "已切换至强风档";
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(message)) {
                                ToastHelper.makeText(this,message, Toast.LENGTH_SHORT).showOrCancel();
                            }
                        }
                    }
                }
                break;
            }
            case 10019: {
                // The alert JSON and its built text are saved only when the signal's city equals
                // the saved "location_cc". The saved text may be null when buildWeatherAlert
                // rejects the data.
                String alertJson = signal.getExtras().getString("weather_alert_info");
                String ccode = signal.getExtras().getString("cityCode");
                if (ccode.equals(AppPrefs.getInstance().getString("location_cc", "--"))) {
                    String alertMsg=buildWeatherAlert(alertJson,ccode);
                    AppPrefs.getInstance().putString("weather_alert_info_json", alertJson);
                    AppPrefs.getInstance().putString("weather_alert_info", alertMsg);
                }
                break;
            }
            case 10012: {
                // As with alerts, the weather JSON is saved only for the saved location city.
                String weatherInfo = signal.getExtras().getString("weather_info");
                String cityc = signal.getExtras().getString("cityCode");
                String locationCityCode = AppPrefs.getInstance().getString("location_cc", "--");
                com.xxx.framework.util.Logger.info(this.getClass(),"xyz gotoForecastActivity "+cityc+" cityCode2"+locationCityCode);
                if (cityc.equals(locationCityCode)) {
                    AppPrefs.getInstance().putString("weather_info_json",weatherInfo);
                }
                break;
            }
            case 10015:{
                // Refreshes the rank info for the saved account id, which is empty when none is
                // stored.
                String uid = AppPrefs.getInstance().getString("accountPassport", "");
                RankManager.getInstance().updateRankInfo(uid,null,true);
                break;
            }
            case 10018:{
                String locationCityCode = AppPrefs.getInstance().getString("location_cc",null);
                // Redraws the weather cards only when the signal carries no old city code and a
                // location city is saved.
                if ((weatherAdapter!=null)&&TextUtils.isEmpty(signal.getExtras().getString("oldcitycode"))&&!TextUtils.isEmpty(locationCityCode)){
                    weatherAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 10022: {
                // Same steps as onResult: when the list is not empty, the first city becomes
                // current and its name and weather are refreshed and fetched. The adapter receives
                // the list either way.
                List cities = getCityList();
                if ((cities != null) && (cities.size() > 0)) {
                    cityCode = (String) cities.get(0);
                    updateCityName();
                    updateWeather(true);
                    fetchWeather(cityCode);
                }
                if (weatherAdapter != null) {
                    weatherAdapter.setCities(getCityList());
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void fetchWeather(String cityCode) {
        // An empty uid is sent when none is saved.
        String uid=AppPrefs.getInstance().getString("accountPassport","");
        String session=CloudAccountModel.getInstance().getSessionId();
        // The task is handed to AirPurifierService.onEvent together with the current session id.
        // DevicesResponseCallback receives its response with this activity.
        OutdoorPm25Task task = new OutdoorPm25Task(this, cityCode, uid, session, new DevicesResponseCallback(this));
        AirPurifierService.onEvent(task);
    }

    /**
     * Returns null in these cases: null JSON, a missing or non-positive "rc", no entry for
     * cityCode under "data", an empty array, or a first alert outside its time window. Expiry "et"
     * and publish "pt" are epoch seconds, compared with now in seconds. For example, et 1000 with
     * now 2000 counts as expired. The window is checked only when both values are all digits;
     * otherwise the alert is used anyway. A JSON error shows a toast and returns null.
     */
    private String buildWeatherAlert(String json,String cityCode){
        String result=null;
        if (json==null)
            return result;
        try {
            JSONObject rootJson = new JSONObject(json);
            if (!rootJson.has("rc")
                    || rootJson.getInt("rc") <= 0) {
                return result;
            }

            JSONObject data = rootJson.getJSONObject("data");
            if(!data.has(cityCode)){
                return result;
            }
            JSONArray jArray = data.getJSONArray(cityCode);
            if (jArray.length() > 0) {

                JSONObject jitem = (JSONObject) jArray.get(0);
                int type=jitem.getInt("at");
                int level=jitem.getInt("al");

                String expireTime=jitem.getString("et");
                String publishTime=jitem.getString("pt");
                if (expireTime!=null&&TextUtils.isDigitsOnly(expireTime)
                        &&publishTime!=null&&TextUtils.isDigitsOnly(publishTime)){
                    long et=Long.parseLong(expireTime);
                    long now=System.currentTimeMillis()/1000;
                    long pt=Long.parseLong(publishTime);
                    if (et<now||pt>now){
                        return result;
                    }
                }
                return buildAlertText(type, level);
            }


        } catch (JSONException e) {
            ToastHelper.makeText(this,"获取天气预警格式错误", Toast.LENGTH_SHORT).showOrCancel();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Out-of-range values fall back to index 0 of each table. For example, type 2 with level 3
     * joins weatherTypeNames[2], colorNames[3] and the suffix. Level 7 resets both values to 0,
     * and type 20 with level 2 resets only the type.
     */
    private String buildAlertText(int type,int level){
        StringBuffer sb = new StringBuffer();

        // an unknown level also makes the type unknown
        if(level < 0 || level > 4) {
            level = 0;
            type = 0;
        }
        if(type < 0 || type > 14)
            type = 0;

        sb.append(weatherTypeNames[type]).append(colorNames[level])
                .append("预警");
        return sb.toString();
    }

    /**
     * Index i is the alert level, with 5 entries matching the accepted range 0..4.
     */
    private static String[] colorNames = new String[] { "未知", "蓝色", "黄色", "橙色",
		    "红色" };
    /**
     * Index i is the alert type, with 15 entries matching the accepted range 0..14.
     */
    private static String[] weatherTypeNames = new String[] {
		    "未知", "台风", "暴雨", "暴雪", "寒潮", "大风", "沙尘暴", "高温", "干旱",
		    "雷电", "冰雹", "霜冻", "大雾", "霾", "道路结冰" };



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true, consuming the event, for back-key down and for the menu key. Other keys go
        // to the superclass. Back-key up events also return true without any action.
        boolean res = true;
        // A second back press within 2000 ms of the first finishes, goes to the home screen and
        // stops the app. Otherwise only the hint toast is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastHelper.makeText(getApplicationContext(),"再按一次退出程序", Toast.LENGTH_SHORT).showOrCancel();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                Intent i = new Intent(Intent.ACTION_MAIN, null);
                i.addCategory(Intent.CATEGORY_HOME);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(i);
                // Cleared before stopping, so a later onCreate that reads isRedirected() returns
                // early.
                setRedirected(false);
                getBaseApplication().stopApp();
            }
        }else if(keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu(menuButton);
        }else{
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The page counts as changed once the swipe passes halfway. For example, position 1 with
     * offset 0.6 rounds to 2, and with offset 0.4 stays 1. On a change the new page's device
     * becomes the current device. The sleep button is shown only for a real device, and that
     * device may trigger the rank hint. Any scroll hides the hint bubble.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (sleepPopText.getVisibility() == View.VISIBLE) {
            sleepPopText.setVisibility(View.INVISIBLE);
        }
        int realPosition = position + Math.round(positionOffset);
        if(currentPage != realPosition) {
            currentPage = realPosition;
            Log.d(TAG, "page changed (mCurrentPage=" + currentPage + ")");
            Device device = deviceAdapter.getDevice(currentPage);
            DeviceManager.setCurrentDevice(device);
            if (device != null) {
                sleepButton.setVisibility(View.VISIBLE);
                showRankDialog(device);
            } else {
                sleepButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Request code 901 comes from the ranking screen started by showSleepGuide. A hint tagged 911
     * is shown, and HideViewRunnable is posted 3000 ms later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (901 == requestCode) {
            Logger.debug(TAG, "onActivityResult with INTENT_FROM_MAIN");
            sleepPopText.setText("以后点这里查看");
            sleepPopText.setTag(911);
            sleepPopText.setVisibility(View.VISIBLE);
            mainHandler.postDelayed(new HideViewRunnable(this), 3000);
            LbapReporter.reportTurnOff(0,0,0,0,0,0,0,0,0,0, 1);
        }
    }

    /**
     * Shows the rank hint at most once per device per calendar day. It compares today's
     * "yyyy-MM-dd" string with the day stored under that device's "filter_alert_dialog"
     * preference. rank_level 1 shows the place and rank, 2 shows the percent, and any other value
     * shows a fixed text. A JSON error leaves the message null, so nothing is shown and the day is
     * not saved. Returns true only when the bubble is shown.
     */
    private boolean showRankDialog(Device device) {
        boolean result = false;
        RankInfo info = RankManager.getInstance().getRankInfo(device.getMac());
        if ((info != null) && (info.rankData != null)) {
            if (!info.isShownToday()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                DevicePrefs prefs = DevicePrefsManager.getPrefs(device.getMac());
                long lastPopTime = prefs.getLong("filter_alert_dialog", 0L);
                long popTime = System.currentTimeMillis();
                if (!sdf.format(new Date()).equalsIgnoreCase(sdf.format(new Date(lastPopTime)))) {
                    String message= null;
                    try {
                        JSONObject json = new JSONObject(info.rankData);
                        int rankLevel = json.getInt("rank_level");
                        int percent = json.getInt("rank_percent");
                        String place = json.getString("rank_place");
                        int rank = json.getInt("rank");
                        if (rankLevel == 1) {
                            message = String.format("昨晚%1$s第%2$s名", place, rank);
                        } else if (rankLevel == 2) {
                            message = String.format("昨晚超过%1$s％的人", percent);
                        } else {
                            message = "昨晚低于平均水平";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(!TextUtils.isEmpty(message)) {
                        sleepPopText.setText(message);
                        sleepPopText.setTag(912);
                        sleepPopText.setVisibility(View.VISIBLE);
                        prefs.putLong("filter_alert_dialog", popTime);
                        LbapReporter.reportTurnOff(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2);
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * Fades in the title bar's alpha while the weather header scrolls under it. For example, a 300
     * px header with a 100 px title gives a trigger of 200. A header top of -250 gives offset 0.5,
     * so alpha is 127. Past the first row the bar is fully opaque and the "my device" label
     * appears.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int totalOffset;
        if ((view.getChildCount() > 0) && (view.getChildAt(0) instanceof WeatherLayout)) {
            float offset = 1.0F;
            totalOffset = titleBar.getHeight();
            int curOffset = Math.abs(view.getChildAt(0).getTop());
            int triggerOffset = Math.abs(view.getChildAt(0).getHeight()) - totalOffset;
            if (curOffset >= 0 && curOffset < triggerOffset) {
                offset = 0.0F;
            } else if (curOffset >= triggerOffset) {
                offset = 1.0F * (curOffset - triggerOffset) / totalOffset;
            }
            int color = Color.argb((int) (0.0F + offset * 255.0F), 61, 139, 255);
            titleBar.setBackgroundColor(color);
        }
        if (firstVisibleItem != 0) {
            titleBar.setBackgroundColor(Color.argb(255, 61, 139, 255));
            myDeviceText.setVisibility(View.VISIBLE);
        } else {
            myDeviceText.setVisibility(View.GONE);
        }

    }

    /**
     * Updates only for the city on screen, reading the cached info rather than asking for a
     * refresh.
     */
    @Override
    public void onWeatherInfo(String cityCode, WeatherInfo info) {
        if (cityCode.equals(this.cityCode)) {
            updateWeather(false);
        }
    }

    @Override
    public void onWeatherError(String cityCode, int errorCode, String errorMsg) {
    }

    /**
     * City list callback from CityCodeManager. The adapter is updated even for a null or empty
     * list, while the current city changes only when the list has an entry.
     */
    @Override
    public void onResult(List cities) {
        weatherAdapter.setCities(cities);
        if ((cities != null) && (cities.size() > 0)) {
            cityCode = (String) cities.get(0);
            updateCityName();
            updateWeather(true);
            fetchWeather(cityCode);
        }
    }

    //page report stay time
    private long startTime ;
    private long totalTime ;
    private long stopTime;
    boolean pendingTrack;
    public static int mainEntryCount =0;
    public static int deviceEntryCount=0;
    public static int swipeType      =0;
    public static int swipeCount     =0;
    public static int activeSeconds  =0;  // 页面活跃时间
    public static int stayedSeconds  =0;  // 页面停留时间
    private static final String SWIPE_KEY="device_list_swipe_type";    // 统计key

    /**
     * false starts a foreground period, first reopening the stay timer if pendingTrack is set.
     * true adds the elapsed time to totalTime and rounds up to whole seconds. For example, 4500 ms
     * total gives 4 + 1 = 5 active seconds. A clock that did not advance adds nothing.
     */
    final void trackForeground(boolean back) {
        if (!back) {
            if (pendingTrack) {
                trackStay(false);
            }
            startTime = System.currentTimeMillis();
        } else {
            long ts = System.currentTimeMillis();
            if (ts > startTime) {
                totalTime = totalTime +(ts - startTime);
                activeSeconds = (int)((totalTime / 1000) + 1);
            }
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * false records the stay start. true turns the elapsed time into seconds plus one, so 12300 ms
     * gives 13, and then clears stopTime.
     */
    final void trackStay(boolean back) {
        if (!back) {
            this.stopTime = System.currentTimeMillis();
        } else {
            long end = System.currentTimeMillis();
            if (end > this.stopTime) {
                this.stayedSeconds = (int)((end - this.stopTime) / 1000 + 1);
            }

            this.stopTime = 0L;
        }

    }

    /**
     * When mainEntryCount is non-zero, swipeType is 1 the first time, which also saves SWIPE_KEY,
     * and 2 on every later report; otherwise it stays as set elsewhere. After sending, all
     * counters and the accumulated time are reset for the next stay.
     */
    final void reportStats() {// 统计页面停留时间
        if (mainEntryCount!=0){
            if (!AppPrefs.getInstance().getBoolean(SWIPE_KEY,false)){
                swipeType=1;
                AppPrefs.getInstance().putBoolean(SWIPE_KEY,true);
            }else{
                swipeType=2;
            }
        }
        LbapReporter.reportStayTime(mainEntryCount,deviceEntryCount,swipeType,swipeCount,activeSeconds,stayedSeconds);
        mainEntryCount=0;
        deviceEntryCount=0;
        swipeType=0;
        swipeCount=0;
        activeSeconds=0;
        stayedSeconds=0;
        totalTime = 0L;
    }

    /**
     * Listens for the system broadcast that closes system dialogs, which is sent for example when
     * the home key is pressed. It is registered in every onStart and paired with
     * unregisterCloseReceiver in onStop.
     */
    private void registerCloseReceiver() {
        closeDialogReceiver = new HomeKeyReceiver(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(closeDialogReceiver, mFilter);
    }

    /**
     * Clearing the field makes a second call a no-op instead of unregistering twice.
     */
    private void unregisterCloseReceiver() {
        if (closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
            closeDialogReceiver = null;
        }
    }
}
