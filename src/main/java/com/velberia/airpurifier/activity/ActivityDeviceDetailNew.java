/*
 * Detail screen for the current device: title, today's indoor and outdoor PM2.5 bars, a
 * three-button speed card or a four-button plus card with a level bar, the filter card, and
 * child-lock, sleep-light and auto-switch toggles. onCreate binds views and builds both popup
 * menus. Each onResume rereads name, outdoor PM2.5 and switches, redraws the power-dependent
 * cards, requests today's report if it is not cached, and scrolls to a requested section.
 * Framework signals redraw the cards, cache the report or swap the device. Taps send commands
 * through the device object, and leftDays and filterCapacity, set during refreshes, feed the
 * filter card, clicks, sharing and reporting.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.base.log.Logger;
import com.cm.ui.ActionMenu;
import com.galbemex.R;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.FilterMode;
import com.galbemex.util.TextUtil;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.api.user.WeatherLogTask;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.stats.CityCodeManager;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.ShareParams;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.stats.WeatherManager;
import com.velberia.airpurifier.util.TaobaoShop;
import com.velberia.airpurifier.view.CustomDialog;
import com.velberia.airpurifier.view.MyGridView;
import com.velberia.airpurifier.view.RippleBackground;
import com.velberia.airpurifier.view.SeekBarTextLayout;
import com.velberia.airpurifier.view.ShareContent;
import com.velberia.airpurifier.view.ShareDialog;
import com.xxx.framework.network.NetworkType;
import com.xxx.framework.network.WifiNetworkHelper;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.toast.ToastHelper;
import com.xxx.framework.util.DateFormatUtil;
import com.xxx.framework.util.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceDetailNew extends AirpurifierBaseActivity implements View.OnClickListener {

	private static final String TAG = ActivityDeviceDetailNew.class.getSimpleName();
	private TextView titleText;
	private LinearLayout returnLayout;
	private ImageView menuButton;
	PopupWindow menuPopup;
	private ListView menuList;


	private LinearLayout layoutTodayInfo;
	private View todayDevicePm25View, todayOutdoorPm25View;
	private TextView chartDevicePm25, chartOutdoorPm25;
	private MyGridView gridView;

	/**
	 * Daily report list from the most recent signal 10007. The same list is also cached in
	 * AirPurifierApp shared data under a key built from the device and the day.
	 */
	private ArrayList dailyReportList;
	private TodayInfoAdapter gridAdapter;
	/**
	 * Speed mode last read from the device by a speed-card refresh. It starts at -1, which matches
	 * no button index, so the first tap before any refresh always sends a command.
	 */
	private int currentSpeedMode = -1;
	/**
	 * PM2.5 value parsed from WeatherManager's info in refreshDeviceInfo, and 0 when reading it
	 * fails. It is drawn as the outdoor bar and is the denominator of the share percentage.
	 */
	private int filterCapacity;
	PopupWindow filterMenuPopup;
	private ListView filterMenuList;

	RelativeLayout speedModeLayout;
	private LinearLayout cardSpeedModeLyt;
	private LinearLayout cardSpeedModeOfPlusLyt;
	private ImageView imageSpeedMode1, imageSpeedMode2, imageSpeedMode3;
	private TextView speedModeText1, speedModeText2, speedModeText3;
	private RippleBackground rippleAuto, rippleGale, rippleMute;

	// plus 版的风速档位显示
	private TextView speedModeText1Plus, speedModeText2Plus, speedModeText3Plus,
			speedModeText4Plus;
	private ImageView imageSpeedMode1Plus, imageSpeedMode2Plus,
			imageSpeedMode3Plus, imageSpeedMode4Plus;
	private RippleBackground ripplePlusAuto, ripplePlusGale, ripplePlusMute,
			ripplePlusManual;

	// plus 版手动调速
	private RelativeLayout cardSpeedSeekBarLayout;
	SeekBar seekBar;
	private SeekBarTextLayout seekBarText;

	RelativeLayout filterLayout;
	private ImageView cardFilterMenuIc;
	private TextView filterCardTitle;
	private ImageView filterStatusShow;
	private TextView filterStatusContent, filterTotal, filterTotalContent,
			filterPercent, filterPercentContent;
	private Button buyFilterBtn, changeFilterBtn, cleanNowBtn;
	private ImageView childLockToggleImage, sleepLightToggleImage,
			autoOnToggleImage;
	private RelativeLayout autoSwitchLyt;
	ScrollView containerScroll;
	private View btnLyt, filterExplain, filterLineMiddle;
	private TextView filterCleanNotice;
	/**
	 * Plain handler used for the 500 ms re-enable posts of the switch images. onDestroy clears its
	 * queue.
	 */
	Handler mainHandler;
	private TextView sleepLightExplanation;
	/**
	 * Section position from the scroll_to extra. A value above 0 triggers one delayed scroll on
	 * the next resume, and then it is cleared.
	 */
	private int scrollToPosition;

	AirDeviceImpl device;
	/**
	 * Time in ms of the last accepted speed tap. Both speed setters ignore taps within 300 ms of
	 * it.
	 */
	private long lastSpeedChangeTime;
	private Vibrator vibrator;
	private FilterMode filterType;
	/**
	 * Value from device.getFilterPercent(), set at the start of refreshDeviceStatus. Bands: above
	 * 5 is normal, 1 to 5 is warning, and 0 or below is invalid. Above 9, the change button shows
	 * the reset dialog instead of opening the change screen.
	 */
	int leftDays;
	// 当前播放的水波纹
	RippleBackground currentRipple;
	private ShareDialog shareDialog;
	boolean autoSwitchFlag;
	/**
	 * Whether this device's MAC is in the "ai_switch" preference set. It is reread on each refresh
	 * and flipped by toggleAutoSwitch.
	 */
	private boolean autoSwitchOn;
	/**
	 * Passed to FilterChangeActivity as its entrance_type extra. Nothing in this class reassigns
	 * it, so it stays 1.
	 */
	private int pendingSpeedMode = 1;
	/**
	 * Read from the "source" extra, default 2, on first create and on every new intent.
	 */
	int sourceType;
	int defaultSource = 2;

	/**
	 * initViews also assigns containerScroll (inside initMenuPopup), which the scroll step in
	 * onResume relies on. The extras are read only after the views exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_device_detail_new);

		// device must be set before initViews, which reads getDeviceType() and builds the filter
		// menu from it.
		device = (AirDeviceImpl) DeviceManager.getCurrentDevice();
		mainHandler=new Handler();
		initViews();
		// On a recreated activity the extras are not reread. scrollToPosition stays 0, so no
		// scroll happens, and sourceType keeps its field default of 0 rather than the extra's
		// default of 2.
		if(null==savedInstanceState){
			scrollToPosition = getIntent().getIntExtra("scroll_to", 0);//需要滚动到的位置
			sourceType = getIntent().getIntExtra("source", 2);
		}

		// Used by both speed setters for a 20 ms buzz on each accepted tap.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Android delivers the new intent before onResume, so the position stored here is consumed by
	 * scrollToSavedPosition in that resume.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		scrollToPosition = intent.getIntExtra("scroll_to", 0);
		sourceType = intent.getIntExtra("source", 2);
	}

	/**
	 * refreshDeviceInfo runs before refreshDeviceStatus because it sets filterCapacity, which the
	 * outdoor bar in the powered-on branch reads. The scroll is posted last, after the card
	 * visibility is already set.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshDeviceName(); //设备昵称
		refreshDeviceInfo();
		refreshDeviceStatus(); //设备状态
		requestDailyReport();
		scrollToSavedPosition(); //跳转位置
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops anything still queued on mainHandler so it cannot run after destroy.
		mainHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Builds the top-right menu popup from array_menu_items_of_device_detail, with item taps going
	 * to DeviceDetailMenuItemListener. It also binds the scroll container, whose touch listener
	 * closes this popup.
	 */
	private void initMenuPopup() {
		View customView = View.inflate(this, R.layout.menu_popup, null); // 加载菜单的布局
		menuPopup = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg)); // 设置背景
		// With a background drawable set, outside-touchable together with focusable lets a tap
		// outside the popup, or the back key, close it.
		menuPopup.setOutsideTouchable(true);
		menuPopup.setFocusable(true);
		menuPopup.setTouchable(true);
		menuList = (ListView) customView.findViewById(R.id.lvMenu); // 加载菜单listview
		ArrayAdapter menuAdapter = new ArrayAdapter(this,
				R.layout.menu_item, R.id.txtMenuItem, getResources()
				.getStringArray(R.array.array_menu_items_of_device_detail)); // 获取菜单字符串资源数组
		menuList.setDivider(null);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new DeviceDetailMenuItemListener(this));
		// containerScroll is assigned only here, so scrollToSavedPosition depends on initMenuPopup
		// having run from initViews.
		containerScroll = (ScrollView)findViewById(R.id.container);
		containerScroll.setOnTouchListener(containerTouchListener);
	}

	// filter menu
	private void initFilterMenu() {
		// Builds the filter-card settings popup, with taps going to
		// DeviceDetailSettingsMenuListener. The item list depends on the filter mode and wash
		// count at build time, so refreshDeviceStatus calls this again on each refresh to pick up
		// a changed mode or count.
		View customView = View.inflate(this, R.layout.menu_popup, null); // 加载菜单的布局
		filterMenuPopup = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		filterMenuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg)); // 设置背景
		filterMenuPopup.setOutsideTouchable(true);
		filterMenuPopup.setFocusable(true);
		filterMenuPopup.setTouchable(true);
		filterMenuList = (ListView) customView.findViewById(R.id.lvMenu); // 加载菜单listview
		FilterMode filterMode = device.getMode();
		ArrayAdapter filterMenuAdapter = null;
		// A washable filter uses the wash menu until the wash count exceeds 15, then the same menu
		// as other filters.
		if(FilterMode.WASHABLE.equals(filterMode)){
			if(device.getWashCount()>15){
				filterMenuAdapter = new ArrayAdapter(this,
						R.layout.menu_item, R.id.txtMenuItem, getResources()
						.getStringArray(R.array.array_menu_items_of_view_filter_activity));
			}else{
				filterMenuAdapter = new ArrayAdapter(this,
						R.layout.menu_item, R.id.txtMenuItem, getResources()
						.getStringArray(R.array.array_menu_items_of_wash_filter_activity));
			}
		}else{
			filterMenuAdapter = new ArrayAdapter(this,
					R.layout.menu_item, R.id.txtMenuItem, getResources()
					.getStringArray(R.array.array_menu_items_of_view_filter_activity));
		}
		filterMenuList.setDivider(null);
		filterMenuList.setAdapter(filterMenuAdapter);
		filterMenuList.setOnItemClickListener(new DeviceDetailSettingsMenuListener(this));
	}

	/**
	 * Opens the main menu below the anchor, shifted 64 dp left and 40 dp up so that it overlaps
	 * the menu icon.
	 */
	private void showMenuPopup(Context context, View view) {
		menuPopup.showAsDropDown(view, -DisplayUtil.dpToPx(context, 64),
				-DisplayUtil.dpToPx(ActivityDeviceDetailNew.this, 40));
	}

	/**
	 * Shifts the filter menu 64 dp left and up by half the anchor's height, so its top starts at
	 * the icon's vertical middle.
	 */
	private void showFilterPopup(Context context, View view) {
		filterMenuPopup.showAsDropDown(view,
				-DisplayUtil.dpToPx(context, 64),
				-(view.getHeight()/2));
	}

	/**
	 * Confirmation dialog before changing or washing the filter. A washable filter with more than
	 * 15 washes gets the replace action and the normal message, and one with 15 or fewer gets the
	 * wash action and the wash message. All other modes get the replace action. The threshold of
	 * 15 matches initFilterMenu and refreshFilterContent.
	 */
	private void showResetFilterDialog() {
		ActionMenu actionMenu = new ActionMenu();
		FilterMode filterMode = device.getMode();
		if(FilterMode.WASHABLE.equals(filterMode)){
			actionMenu.put("取消", new EmptyConfirmListener(ActivityDeviceDetailNew.this));
			if(device.getWashCount()>15){
				actionMenu.put("更换滤网", new ModeConfirmListener(ActivityDeviceDetailNew.this));
				new CustomDialog(ActivityDeviceDetailNew.this,
						getString(R.string.reset_filter),
						getString(R.string.reset_filter_content), actionMenu).show();
			}else{
				actionMenu.put("清洗滤网", new ModeConfirmListener2(ActivityDeviceDetailNew.this));
				new CustomDialog(ActivityDeviceDetailNew.this,
						getString(R.string.reset_filter),
						getString(R.string.reset_filter_content_wash), actionMenu).show();
			}
		}else{
			actionMenu.put("取消", new EmptyConfirmListener2(ActivityDeviceDetailNew.this));
			actionMenu.put("更换滤网", new ModeConfirmListener3(ActivityDeviceDetailNew.this));
			new CustomDialog(ActivityDeviceDetailNew.this,
					getString(R.string.reset_filter),
					getString(R.string.reset_filter_content), actionMenu).show();
		}
	}

	// 设备昵称
	private void refreshDeviceName() {
		// An empty name falls back to the default title, and any other name is passed through
		// TextUtil.ellipsize with a limit of 10. A null device leaves the title unchanged.
		if (device != null) {
			String address = device.getName();
			if (TextUtils.isEmpty(address)) {
				titleText.setText(R.string.tv_my_device);
			} else {
				titleText.setText(TextUtil.ellipsize(address, 10));
			}
		}
	}

	/**
	 * Closes the main menu when a finger first touches the scroll container. Only ACTION_DOWN is
	 * checked, and only menuPopup is closed, not the filter popup.
	 */
	private View.OnTouchListener containerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				if (menuPopup == null) {
					return false;
				}
				if (menuPopup.isShowing()) {
					menuPopup.dismiss();
				}
			}
			// Returning false leaves the event unconsumed, so the ScrollView still scrolls.
			return false;
		}

	};

	/**
	 * Reads the filter mode, the PM2.5 of the current city's weather into filterCapacity, and the
	 * three switch images. A null device only shows a toast, and those fields keep their previous
	 * values.
	 */
	private void refreshDeviceInfo() {
		if(device == null){
			ToastHelper.INSTANCE.makeText(ActivityDeviceDetailNew.this, "设备信息被重置，请重新打开应用。", Toast.LENGTH_SHORT).showOrCancel();
		}else{
			filterType = device.getMode();
			int healthCount = 0;
			// Without a current city code, the first stored code is used. With none stored, the
			// lookup below is tried with null.
			String cityCode = CityCodeManager.getInstance().getCurrentCityCode();
			if(TextUtils.isEmpty(cityCode)){
				List cityCodeList = CityCodeManager.getInstance().getCityCodes();
				if(cityCodeList.size() > 0){
					cityCode = (String)cityCodeList.get(0);
				}else{
					cityCode = null;
				}
			}
			// Any exception while reading or parsing the value is caught and leaves healthCount at
			// 0. filterCapacity then becomes 0, and the share percentage comes out as 0.
			try {
				healthCount = Integer.parseInt(WeatherManager.getInstance().getWeatherInfo(cityCode).pm25);
			} catch (Exception e) {
				e.printStackTrace();
			}
			filterCapacity = healthCount;

			setSwitchImage(childLockToggleImage, device.isChildrenGuard());
			setSwitchImage(sleepLightToggleImage, device.isSleepModeSwitch());

			// A device counts as auto-on when its MAC is in the "ai_switch" set. autoSwitchOn
			// mirrors that for the next tap.
			Set<String> aiStatus = AppPrefs.getInstance().getStringSet("ai_switch");
			setSwitchImage(autoOnToggleImage, aiStatus.contains(device.getMac()));
			autoSwitchOn = aiStatus.contains(device.getMac());
		}
	}

	/**
	 * Draws the current state: blue when on, grey when off. setSwitchState draws the opposite, for
	 * a tap that is about to flip the switch.
	 */
	private void setSwitchImage(ImageView switchImg, boolean open){
		if (open) {
			switchImg.setImageResource(R.drawable.card_switch_blue);
		} else {
			switchImg.setImageResource(R.drawable.card_switch_gray);
		}
	}

	/**
	 * Consumes the requested position once, posting the scroll on the container with a 100 ms
	 * delay. scrollToPosition is cleared whether or not a scroll was posted, so a later resume
	 * without a new intent does not scroll again.
	 */
	private void scrollToSavedPosition() {
		if (scrollToPosition > 0) {
			final int where = scrollToPosition;
			containerScroll.postDelayed(new com.velberia.airpurifier.activity.ScrollToSectionTask(this, where), 100);
		}
		scrollToPosition = 0;
	}

	private void initEmpty(){

	}

	/**
	 * Binds views and registers this activity as the click listener for the controls handled in
	 * onClick, then builds both popups.
	 */
	private void initViews() {
		findViewById(R.id.FrameLayoutReturn)
				.setOnClickListener(this);
		titleText = (TextView) ViewUtils.findView(this, R.id.textViewNavigationTitle);
		returnLayout = (LinearLayout) ViewUtils.findView(this,
				R.id.FrameLayoutReturn);
		returnLayout.setOnClickListener(this);
		menuButton = (ImageView) ViewUtils.findView(this, R.id.top_menu);
		menuButton.setOnClickListener(this);

		layoutTodayInfo = (LinearLayout) ViewUtils.findView(this,
				R.id.lyt_today_info);
		todayDevicePm25View = ViewUtils.findView(this, R.id.today_device_pm25_view);
		todayOutdoorPm25View = ViewUtils.findView(this,
				R.id.today_outdoor_pm25_view);
		chartDevicePm25 = (TextView) ViewUtils.findView(this, R.id.chart_device_PM25);
		chartOutdoorPm25 = (TextView) ViewUtils.findView(this,
				R.id.chart_outdoor_PM25);
		gridView = (MyGridView) ViewUtils.findView(this, R.id.gridview);
		gridView.setFocusable(false);
		// 图文混排显示档位TextView
		speedModeText1 = (TextView) ViewUtils.findView(this,
				R.id.card_speed_mode_text1);
		speedModeText2 = (TextView) ViewUtils.findView(this,
				R.id.card_speed_mode_text2);
		speedModeText3 = (TextView) ViewUtils.findView(this,
				R.id.card_speed_mode_text3);
		// 图文混排显示档位TextView of plus
		speedModeText1Plus = (TextView) ViewUtils.findView(this,
				R.id.card_speed_mode_text1_of_plus);
		speedModeText2Plus = (TextView) ViewUtils.findView(this,
				R.id.card_speed_mode_text2_of_plus);
		speedModeText3Plus = (TextView) ViewUtils.findView(this,
				R.id.card_speed_mode_text3_of_plus);
		speedModeText4Plus = (TextView) ViewUtils.findView(this,
				R.id.card_speed_mode_text4_of_plus);

		speedModeLayout = (RelativeLayout) ViewUtils.findView(this,
				R.id.speed_mode_layout);
		cardSpeedSeekBarLayout = (RelativeLayout) ViewUtils.findView(this,
				R.id.card_speed_seekbar);
		cardSpeedModeLyt = (LinearLayout) ViewUtils.findView(this,
				R.id.card_speed_mode_lyt);
		cardSpeedModeOfPlusLyt = (LinearLayout) ViewUtils.findView(this,
				R.id.card_speed_mode_of_plus_lyt);
		seekBar = (SeekBar) ViewUtils.findView(this,
				R.id.dev_seekbar);
		seekBarText = (SeekBarTextLayout) ViewUtils.findView(this,
				R.id.dev_seekbar_text);
		// Five labels under the manual level bar, matching the five wind levels that initSeekBar
		// maps to progress 0, 25, 50, 75 and 99.
		String[] mTextArr = { "1", "2", "3", "4", "5" };
		seekBarText.addTexts(mTextArr);

		filterLayout = (RelativeLayout) ViewUtils.findView(this,
				R.id.filter_layout);
		filterLayout.setOnClickListener(this);
		cardFilterMenuIc = (ImageView) ViewUtils.findView(this,
				R.id.card_filter_menu_ic);
		cardFilterMenuIc.setOnClickListener(this);
		filterCardTitle = (TextView) ViewUtils.findView(this,
				R.id.filter_card_title);
		filterStatusShow = (ImageView) ViewUtils.findView(this,
				R.id.filter_status_show);
		filterStatusShow.setOnClickListener(this);
		filterStatusContent = (TextView) ViewUtils.findView(this,
				R.id.filter_status_content);
		buyFilterBtn = (Button) ViewUtils.findView(this,
				R.id.buy_filter_btn);
		buyFilterBtn.setOnClickListener(this);
		changeFilterBtn = (Button) ViewUtils.findView(this,
				R.id.change_filter_btn);
		changeFilterBtn.setOnClickListener(this);
		filterTotal = (TextView) ViewUtils.findView(this,
				R.id.filter_total);
		filterTotalContent = (TextView) ViewUtils.findView(this,
				R.id.filter_total_content);
		filterPercent = (TextView) ViewUtils.findView(this,
				R.id.filter_percent);
		filterPercentContent = (TextView) ViewUtils.findView(this,
				R.id.filter_percent_content);
		btnLyt = ViewUtils.findView(this, R.id.btn_lyt);
		filterExplain = ViewUtils.findView(this, R.id.filter_explain);
		filterLineMiddle = ViewUtils.findView(this, R.id.filter_line_middle);

		filterCleanNotice = (TextView) ViewUtils.findView(this,
				R.id.filter_clean_notice);
		cleanNowBtn = (Button) ViewUtils.findView(this, R.id.clean_now_btn);

		// 风速切换按钮
		imageSpeedMode1 = (ImageView) ViewUtils.findView(this,
				R.id.card_speed_mode_image1);
		imageSpeedMode1.setOnClickListener(this);
		imageSpeedMode2 = (ImageView) ViewUtils.findView(this,
				R.id.card_speed_mode_image2);
		imageSpeedMode2.setOnClickListener(this);
		imageSpeedMode3 = (ImageView) ViewUtils.findView(this,
				R.id.card_speed_mode_image3);
		imageSpeedMode3.setOnClickListener(this);

		// 风速切换水波纹效果
		rippleAuto = (RippleBackground) ViewUtils.findView(this, R.id.ripple1);
		rippleGale = (RippleBackground) ViewUtils.findView(this, R.id.ripple2);
		rippleMute = (RippleBackground) ViewUtils.findView(this, R.id.ripple3);

		// 风速切换按钮 plus
		imageSpeedMode1Plus = (ImageView) ViewUtils.findView(this,
				R.id.card_speed_mode_image1_of_plus);
		imageSpeedMode1Plus.setOnClickListener(this);
		imageSpeedMode2Plus = (ImageView) ViewUtils.findView(this,
				R.id.card_speed_mode_image2_of_plus);
		imageSpeedMode2Plus.setOnClickListener(this);
		imageSpeedMode3Plus = (ImageView) ViewUtils.findView(this,
				R.id.card_speed_mode_image3_of_plus);
		imageSpeedMode3Plus.setOnClickListener(this);
		imageSpeedMode4Plus = (ImageView) ViewUtils.findView(this,
				R.id.card_speed_mode_image4_of_plus);
		imageSpeedMode4Plus.setOnClickListener(this);
		// plus
		ripplePlusAuto = (RippleBackground) ViewUtils.findView(this,
				R.id.ripple1_plus);
		ripplePlusGale = (RippleBackground) ViewUtils.findView(this,
				R.id.ripple2_plus);
		ripplePlusMute = (RippleBackground) ViewUtils.findView(this,
				R.id.ripple3_plus);
		ripplePlusManual = (RippleBackground) ViewUtils.findView(this,R.id.ripple4_plus);

		childLockToggleImage = (ImageView) ViewUtils.findView(this,
				R.id.child_lock_toggle_image);
		childLockToggleImage.setOnClickListener(this);

		sleepLightToggleImage = (ImageView) ViewUtils.findView(this,
				R.id.sleep_light_toggle_image);
		sleepLightToggleImage.setOnClickListener(this);

		autoOnToggleImage = (ImageView) ViewUtils.findView(this,
				R.id.auto_on_toggle_image);
		autoOnToggleImage.setOnClickListener(this);

		// 返回键
		returnLayout = (LinearLayout) ViewUtils.findView(this,
				R.id.FrameLayoutReturn);
		returnLayout.setOnClickListener(this);

		autoSwitchLyt = (RelativeLayout) ViewUtils.findView(this, R.id.auto_swicth_lyt);
		autoSwitchLyt.setOnClickListener(this);
		sleepLightExplanation = (TextView) ViewUtils.findView(this, R.id.sleep_light_toggle_explanation);
		// Device type 0 gets the plain sleep-light wording and any other type gets the plus
		// wording, the same split that refreshDeviceStatus uses to choose the speed card.
		if(device.getDeviceType() == 0){
			sleepLightExplanation.setText(getString(R.string.setting_sleep_light_content));
		}else{
			sleepLightExplanation.setText(getString(R.string.setting_sleep_light_content_of_plus));
		}
		// 初始化过滤网菜单
		initFilterMenu();
		initMenuPopup();
		initEmpty();
	}

	/**
	 * Dispatches framework signals by code. The report, refresh and error codes act only on the
	 * current device, and the scan-finish code replaces the device instance without redrawing.
	 */
	@Override
	public void onSignalReceived(Signal signal) {
		super.onSignalReceived(signal);
		int code = signal.getCode();
		switch (code) {
			// The list is stored under the same key that requestDailyReport checks, so today's
			// request is not repeated for this device while the data stays cached.
			case 10007:
				dailyReportList = signal.getExtras().getParcelableArrayList(
						"list");
				AirPurifierApp.putSharedData(
						"7DAYTRPORT_" + device.getMac()
								+ DateFormatUtil.format(new Date(), "yyyy-MM-dd"),
						dailyReportList);
				break;
			case 10003: // 刷新单个设备信息
				String did = signal.getExtras().getString("did");
				// A signal for another device is ignored. A matching one redraws the cards from
				// the device's current fields.
				if (!TextUtils.isEmpty(did) && did.equals(device.getMac())) {
					Logger.debug(TAG, "------------ refreshDeviceStatus ----------------\n%s", device);
					refreshDeviceStatus();
				}
				break;
			// Error reply to a device command. The response JSON carries ret, and when ret is
			// non-zero, msg.error holds the text and msg.code the numeric code. Malformed JSON is
			// only logged.
			case 10017:
				int errorCode = -1;
				String errorMes = "";
				did = signal.getExtras().getString("did");
				if (!TextUtils.isEmpty(did) && did.equals(device.getMac())) {
					String response = signal.getExtras().getString("response");
					try {
						JSONObject jsonResponse = new JSONObject(response);
						if (jsonResponse.getInt("ret") != 0) {
							JSONObject errorMsg = jsonResponse
									.getJSONObject("msg");
							errorMes = errorMsg.getString("error");
							errorCode = errorMsg.getInt("code");
							// Code 2 powers the device on if needed, marks it locked and opens the
							// add-device screen with the password extras. Any other code shows
							// msg.error as a long toast.
							if (errorCode == 2) {
								DeviceManager.powerOnDeviceIfNeeded(device);
								device.setLocked(true);
								openAddDevice();
							} else {
								ToastHelper.INSTANCE.makeText(ActivityDeviceDetailNew.this, errorMes,
										Toast.LENGTH_LONG).showOrCancel();
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

				break;
			// 扫描设备结束后更新设备实例
			case 10031:
				// When the server list has an instance for the same MAC, it replaces device, and
				// later refreshes and commands in this class use the new instance.
				if (device != null) {
					String address = device.getMac();
					AirDeviceImpl verDevice = (AirDeviceImpl) DeviceManager
							.getInstance().getServerDevice(address);
					if (verDevice != null) {
						Logger.info(TAG, "update device instance after scan device finish");
						device = verDevice;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Routes taps by view id. The speed buttons map image1 to mode 0, image3 to mode 1 and image2
	 * to mode 2, and the plus card adds image4 as mode 3. The refresh methods use the same mapping
	 * to highlight buttons. Switch taps redraw the image first and then send the command.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		com.xxx.framework.util.Logger.debug(getClass(), id + "  -- clicked!");
		switch (id) {
			// Same branching as the change-filter button: above 9 the reset dialog opens,
			// otherwise the change screen.
			case R.id.circle_view:
				if (leftDays > 9) {
					showResetFilterDialog();
				} else {
					openFilterChange(pendingSpeedMode);
				}
				LbapReporter.reportUiClick(73);
				break;
			case R.id.card_speed_mode_image1:
				setSpeedMode(0);
				break;
			case R.id.card_speed_mode_image3:
				setSpeedMode(1);
				break;
			case R.id.card_speed_mode_image2:
				setSpeedMode(2);
				break;
			// plus 版风速切换
			case R.id.card_speed_mode_image1_of_plus:
				setSpeedModePlus(0);
				break;
			case R.id.card_speed_mode_image3_of_plus:
				setSpeedModePlus(1);
				break;
			case R.id.card_speed_mode_image2_of_plus:
				setSpeedModePlus(2);
				break;
			case R.id.card_speed_mode_image4_of_plus:
				setSpeedModePlus(3);
				break;
			case R.id.card_filter_menu_ic: //设置
				showFilterPopup(ActivityDeviceDetailNew.this, v);
				LbapReporter.reportUiClick(70);
				break;
			case R.id.filter_status_show: //滤网状态
				LbapReporter.reportUiClick(73);
				break;
			case R.id.buy_filter_btn: //购买滤网
				TaobaoShop.openTaobaoShop(ActivityDeviceDetailNew.this);
				LbapReporter.reportUiClick(74);
				// After opening the shop page, popup tracking is sent only in the warning and
				// invalid bands: (6, 3) when invalid and (5, 2) when warning. A normal filter
				// sends only the UI click.
				if(isFilterExpired()) {
					trackAction(6, 3);
				}else if(isFilterWarning()) {
					trackAction(5,2);
				}
				break;
			case R.id.change_filter_btn: //更换滤网
				// With leftDays 7, for example, the card is in the normal band, yet this opens the
				// change screen directly, because only values above 9 ask for confirmation first.
				if (leftDays > 9) {
					showResetFilterDialog();
				} else {
					openFilterChange(pendingSpeedMode);
				}
				LbapReporter.reportUiClick(75);
				if(isFilterExpired()) {
					trackAction(6, 2);
				}else if(isFilterWarning()) {
					trackAction(5,3);
				}
				break;
			case R.id.child_lock_toggle_image: //儿童锁
				// The image and the command both read isChildrenGuard() before anything changes, so
				// they flip to the same new state.
				setSwitchState(childLockToggleImage, device.isChildrenGuard());
				toggleDeviceSwitch(device.isChildrenGuard());
				break;
			case R.id.sleep_light_toggle_image: //灯光
				setSwitchState(sleepLightToggleImage, device.isSleepModeSwitch());
				toggleSleepLight(device.isSleepModeSwitch());
				break;
			case R.id.auto_on_toggle_image: //自动开关
				// autoSwitchOn is the state before the tap, and toggleAutoSwitch stores its
				// inverse.
				setSwitchState(autoOnToggleImage, autoSwitchOn);
				toggleAutoSwitch(autoSwitchOn);
				break;
			case R.id.auto_swicth_lyt: //自动开关说明
				startActivity( new Intent(this, ActivitySetDeviceAutoSwitch.class));
				break;
			case R.id.FrameLayoutReturn: //返回
				super.onBackPressed();
				break;
			case R.id.top_menu: //main_menu
				showMenuPopup(ActivityDeviceDetailNew.this, v);
				LbapReporter.reportUiClick(60);
				break;
			default:
				break;
		}
	}

	private void toggleDeviceSwitch(boolean powerOn){
		// Local, connected, unverified devices are powered on if needed and sent to add-device.
		// Otherwise the inverse of powerOn is applied.
		if (device.isLocalDevice() && device.isConnected()&& !device.isPasswordVerified()) {
			DeviceManager.powerOnDeviceIfNeeded(device);
			openAddDevice();
		} else {
			device.setChildrenGuard(!powerOn);
		}
	}

	/**
	 * Flips the app-side auto switch, where isOn is the current state. Turning it on adds the MAC
	 * to the "ai_switch" set and, for a locked device, saves its password. Turning it off removes
	 * the MAC and the saved password. The set and a MAC-to-name entry are then written back.
	 */
	private void toggleAutoSwitch(boolean isOn){
		// 处理自动开关功能
		Set<String> aiStatus = AppPrefs.getInstance().getStringSet("ai_switch");
		if (!isOn) {
			aiStatus.add(device.getMac());
			if(device.isLocked()){
				AppPrefs.getInstance().saveDevicePassword(device.getMac(), device.getPassword());
			}
		} else {
			aiStatus.remove(device.getMac());
			AppPrefs.getInstance().removeDevicePassword(device.getMac());
		}
		autoSwitchOn = !isOn;
		// Reports 30 when the switch was on and is now off, and 31 when it was off. The first
		// argument is 1 for a local device and 0 otherwise.
		LbapReporter.reportAppControl(device.isLocalDevice() ? 1 : 0, isOn ? 30 : 31, device.getMac());
		AppPrefs.getInstance().putStringSet("ai_switch", aiStatus);
		// The device name is stored under its MAC on every toggle, in either direction.
		AppPrefs.getInstance().putString(device.getMac(), device.getName());
	}

	/**
	 * Shows the state the switch is about to take (the inverse of setSwitchImage) before the
	 * command goes out. The switch is then blocked for 500 ms against double taps.
	 */
	private void setSwitchState(ImageView switchImg, boolean isOn){
		if (!isOn) {
			switchImg.setImageResource(R.drawable.card_switch_blue);
		} else {
			switchImg.setImageResource(R.drawable.card_switch_gray);

		}
		switchImg.setClickable(false);
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				switchImg.setClickable(true);
			}
		}, 500);
	}

	// 打开更换滤网入口
	void openFilterChange(int sourceType) {
		// The sourceType parameter shadows the field, and callers in this class pass
		// pendingSpeedMode. The device MAC goes as "did".
		Intent i = new Intent(this, FilterChangeActivity.class);
		i.putExtra("did", device.getMac());
		i.putExtra("entrance_type", sourceType);
		startActivity(i);
	}

	// 切换风速
	void setSpeedMode(int mode) {
		// Only taps at least 300 ms after the last accepted one pass. For taps at 0, 250 and 500
		// ms, the 250 ms tap is dropped and the 500 ms tap passes, because the timestamp moved
		// only at 0.
		if (System.currentTimeMillis() - lastSpeedChangeTime < 300) {
			com.xxx.framework.util.Logger.debug(getClass(), "change speed mode too fast");
			return;
		}
		lastSpeedChangeTime = System.currentTimeMillis();
		// Cancelling before vibrating restarts the 20 ms buzz instead of stacking it on one still
		// running.
		vibrator.cancel();
		vibrator.vibrate(20);

		// A local, connected, unverified device gets no speed command. The user is sent to the
		// add-device screen instead.
		if (device.isLocalDevice()
				&& device.isConnected()
				&& !device.isPasswordVerified()) {
			openAddDevice();
		} else {
			// The previous ripple stops here even when the tap selects the mode that is already
			// active.
			if (currentRipple != null) {
				currentRipple.stopRippleAnimation();
			}
			// Drops any pending message 1 from an earlier tap, so at most one is queued and it
			// belongs to the latest change.
			speedModeHandler.removeMessages(1);
			// Tapping the mode the device already reports sends nothing and queues no message. The
			// ripple was just stopped.
			if (currentSpeedMode != mode) {
				switch (mode) {
					case 0:
						rippleAuto.startRippleAnimation();
						currentRipple = rippleAuto;
						break;
					case 1:
						rippleMute.startRippleAnimation();
						currentRipple = rippleMute;
						break;
					case 2:
						rippleGale.startRippleAnimation();
						currentRipple = rippleGale;
						break;
					// An unknown mode returns before sending or queueing anything.
					default:
						com.xxx.framework.util.Logger.warn(getClass(), "错误的风速模式！");
						return;
				}

				// The command goes out only after a valid ripple has started. currentSpeedMode is
				// not updated here, only on the next speed-card refresh from the device.
				device.setSpeedMode(mode);

				// Message 1 on speedModeHandler fires 3000 ms later, and a newer accepted tap
				// removes it first.
				Message msg = speedModeHandler.obtainMessage(1);
				speedModeHandler.sendMessageDelayed(msg, 3000);
			}
		}
	}

	// 切换风速 plus
	private void setSpeedModePlus(int mode) {
		// Same flow as setSpeedMode for the plus card, with a fourth button, mode 3, and its own
		// ripples. It shares lastSpeedChangeTime and currentRipple with the plain setter.
		if (System.currentTimeMillis() - lastSpeedChangeTime < 300) {
			com.xxx.framework.util.Logger.debug(getClass(), "change speed mode too fast");
			return;
		}
		lastSpeedChangeTime = System.currentTimeMillis();
		vibrator.cancel();
		vibrator.vibrate(20);

		if (device.isLocalDevice()
				&& device.isConnected()
				&& !device.isPasswordVerified()) {
			openAddDevice();
		} else {
			if (currentRipple != null) {
				currentRipple.stopRippleAnimation();
			}

			speedModeHandler.removeMessages(1);
			if (currentSpeedMode != mode) {
				switch (mode) {
					case 0:
						ripplePlusAuto.startRippleAnimation();
						currentRipple = ripplePlusAuto;
						break;
					case 1:
						ripplePlusMute.startRippleAnimation();
						currentRipple = ripplePlusMute;
						break;
					case 2:
						ripplePlusGale.startRippleAnimation();
						currentRipple = ripplePlusGale;
						break;
					// Mode 3 uses the manual ripple. The level bar is shown only when
					// refreshSpeedModePlus reads mode 3 back from the device.
					case 3:
						ripplePlusManual.startRippleAnimation();
						currentRipple = ripplePlusManual;
						break;
					default:
						com.xxx.framework.util.Logger.warn(getClass(), "错误的风速模式！");
						return;
				}

				device.setSpeedMode(mode);

				Message msg = speedModeHandler.obtainMessage(1);
				speedModeHandler.sendMessageDelayed(msg, 3000);
			}
		}
	}

	/*****************************************分享********************************************************************/
	public void shareMessage(View v) {
		// Builds and shows a share dialog for the device's PM2.5 against filterCapacity. With no
		// network, a toast is shown and nothing else happens. The dialog is created once and then
		// reused.
		NetworkType networkType = WifiNetworkHelper.getInstance().getNetworkType();
		if (networkType == NetworkType.None) {
			ToastHelper.INSTANCE.makeTextFromResource(this,
					R.string.no_network_connected, Toast.LENGTH_SHORT).showOrCancel();
			return;
		}
		// PM2.5 is clamped to 0..500, the same range the chart bars use.
		int pm25 = device.getPm25();
		if(pm25 < 0){
			pm25 = 0;
		}
		if(pm25 > 500){
			pm25 = 500;
		}
		if(shareDialog == null){
			shareDialog = new ShareDialog(this);
		}
		// Integer percentage by which the device's PM2.5 is below filterCapacity: 150 and 30 give
		// (150 − 30) × 100 / 150 = 80. A filterCapacity of 0 skips the division and gives 0, and a
		// device value above it gives a negative result that becomes 0.
		int healthCount = filterCapacity;
		int percent = 0;
		if(healthCount != 0){
			percent = ((healthCount - pm25) * 100 / healthCount);
		}
		if(percent < 0){
			percent = 0;
		}
		//设置分享内容
		ShareContent shareContent = new ShareContent();
		shareContent.title = "ExampleAir";
		shareContent.text = buildShareMessage(pm25, healthCount, percent);
		// Locale.US keeps the three numbers as ASCII digits in the query string, whatever the
		// device locale.
		shareContent.url = String.format(Locale.US, "http://www.share.example/weixin/app-share/share2.html?f=bmapp&num1=%d&num2=%d&num3=%d",pm25, healthCount, percent);
		shareContent.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_jt);
		shareDialog.setShareContent(shareContent);

		//设置创建分享发起的统计接口
		ShareParams shareParams = new ShareParams(1, pm25, healthCount, percent);
		// The stats listener gets the same pm25, healthCount and percent as the text and the link.
		shareDialog.setStatsListener(shareParams);

		shareDialog.showDefaultDialog();
	}

	/**
	 * Joins three string resources, each formatted with one value. The percent is passed as text
	 * with a trailing "%", so 80 becomes "80%", and format3 must take a string argument.
	 */
	private String buildShareMessage(int pm25, int healthCount, int percent){
		String format1 = getString(R.string.txt_share_day_report_message1);
		String format2 = getString(R.string.txt_share_day_report_message2);
		String format3 = getString(R.string.txt_share_day_report_message3);
		return String.format(format1, pm25)
				+ String.format(format2, healthCount)
				+ String.format(format3, percent + "%");
	}

	/**
	 * Holds the activity weakly so a pending post does not keep it alive. Scrolls to y = where
	 * itself; the screen posts the package's ScrollToSectionTask, which finds the section's card.
	 */
	static class ScrollToSectionTask implements Runnable{

		/**
		 * Target y passed to smoothScrollTo, with x fixed at 0.
		 */
		int where;
		WeakReference<ActivityDeviceDetailNew> activityReference;

		ScrollToSectionTask(ActivityDeviceDetailNew activity,int locationTo){
			where = locationTo;
			activityReference = new WeakReference<>(activity);
		}

		@Override
		public void run() {
			// If the activity has been collected before the delayed run, the task does nothing.
			ActivityDeviceDetailNew activity = activityReference.get();
			if(activity!= null){
				activity.containerScroll.smoothScrollTo(0, where);
			}
		}
	}

	/**
	 * Delete-device confirmation with a cancel action and a delete action, each bound to its own
	 * listener on this activity.
	 */
	final void showDeleteDeviceDialog(){
		ActionMenu actionMenu = new ActionMenu();
		actionMenu.put("取消", new PowerToggleListener(ActivityDeviceDetailNew.this));
		actionMenu.put("删除设备", new DeleteDeviceListener(ActivityDeviceDetailNew.this));
		new CustomDialog(
				ActivityDeviceDetailNew.this,
				getString(R.string.dlg_title_promote_del_device),
				getString(R.string.dlg_msg_delete_user_device),
				actionMenu).show();
	}

	/**
	 * Opens the add-device screen with AddDeviceUnAuth and setPasswd set. It is used when a local,
	 * connected device has not passed password verification, and for error code 2.
	 */
	private void openAddDevice() {
		Intent intent = new Intent(this, ActivityAddDevice.class);
		intent.putExtra("AddDeviceUnAuth", true);
		intent.putExtra("setPasswd", true);
		startActivity(intent);
	}

	/**
	 * All of the speed card's delayed messages go through this one handler: 1 after a speed tap, 2
	 * for the plain card and 3 for the plus card. removeMessages only drops messages queued on
	 * this same instance.
	 */
	private Handler speedModeHandler = new DeviceDetailHandler(this);

	// Message 1, posted 3 s after a speed change, redraws the device's state; that also ends the
	// ripple when no status arrived in between.
	final Refreshable refresher = new Refreshable() {
		@Override
		public void refresh() {
			refreshDeviceStatus();
		}
	};

	/**
	 * Redraws the power-dependent cards. Power state 1 shows today's chart, the speed card and the
	 * filter card. State 0 and any other value hide the chart and speed cards and show only the
	 * filter card. The filter popup is rebuilt at the end in every case.
	 */
	private void refreshDeviceStatus() {
		// leftDays comes from getFilterPercent(), and every filter band, the click handling and the
		// reporting read it. It must be set before refreshFilterStatus runs.
		leftDays = device.getFilterPercent();
		Logger.debug(TAG, "mDevice isNeedClean： " + device.isNeedClean());
		switch (device.getPowerState()) {
			case 0:
				layoutTodayInfo.setVisibility(View.GONE);
				speedModeLayout.setVisibility(View.GONE);
				filterLayout.setVisibility(View.VISIBLE);
				refreshFilterStatus();
				break;
			case 1:
				layoutTodayInfo.setVisibility(View.VISIBLE);
				speedModeLayout.setVisibility(View.VISIBLE);
				filterLayout.setVisibility(View.VISIBLE);
				// A new grid adapter is created on each refresh rather than updating the old one.
				gridAdapter = new TodayInfoAdapter(this, this);
				gridView.setAdapter(gridAdapter);
				gridView.setExpanded(true);

				// 今日空气示意图
				if (device.getReadingText(3).isEmpty()) {
					// An empty reading shows "--" in place of a number.
					chartDevicePm25.setText("--");
				} else {
					chartDevicePm25
							.setText(device.getReadingText(3));
				}
				// Both bar values are clamped to 0..500 before scaling.
				int devicePm25 = device.getPm25();
				devicePm25 = devicePm25 > 500 ? 500 : devicePm25;
				devicePm25 = devicePm25 < 0 ? 0 : devicePm25;

				int outdoorPm25 = filterCapacity;
				outdoorPm25 = outdoorPm25 > 500 ? 500 : outdoorPm25;
				outdoorPm25 = outdoorPm25 < 0 ? 0 : outdoorPm25;
				chartOutdoorPm25.setText(outdoorPm25 + "");
				// Scale in dp per unit. While both values are at most 200, it is 0.3 dp per unit
				// (200 → 60 dp). If either exceeds 200, it is 0.16 dp (500 → 80 dp). Device 100
				// and outdoor 150 give 30 dp and 45 dp, and device 300 and outdoor 150 give 48 dp
				// and 24 dp.
				float scale;
				if (outdoorPm25 > 200 || devicePm25 > 200) {
					scale = 80.f / 500;
				} else {
					scale = 150.f / 500;
				}

				// Heights are written straight into the existing layout params after conversion
				// with DisplayUtil.dpToPx.
				todayDevicePm25View.getLayoutParams().height = DisplayUtil
						.dpToPx(this, devicePm25 * scale);
				todayOutdoorPm25View.getLayoutParams().height = DisplayUtil
						.dpToPx(this, scale * outdoorPm25);
				todayDevicePm25View.invalidate();
				todayOutdoorPm25View.invalidate();
				refreshFilterStatus();
				// getDeviceType() == 0 selects the three-button speed card. Anything else selects
				// the four-button plus card with the seek bar.
				if (device.getDeviceType() == 0) {
					cardSpeedModeLyt.setVisibility(View.VISIBLE);
					cardSpeedModeOfPlusLyt.setVisibility(View.GONE);
					scheduleSpeedRefresh();
					// The level bar belongs to the plus card and is always hidden for the plain
					// model.
					cardSpeedSeekBarLayout.setVisibility(View.GONE);
				} else {
					cardSpeedModeLyt.setVisibility(View.GONE);
					cardSpeedModeOfPlusLyt.setVisibility(View.VISIBLE);
					// refreshSpeedModePlus sets the level bar's visibility, showing it only for
					// mode 3. It is not touched here.
					scheduleSpeedRefreshPlus();
				}
				//处理儿童锁
				setSwitchImage(childLockToggleImage, device.isChildrenGuard());
				//处理睡眠灯
				setSwitchImage(sleepLightToggleImage, device.isSleepModeSwitch());
				// 处理自动开关功能
				Set<String> aiStatus = AppPrefs.getInstance().getStringSet("ai_switch");
				// Switch images are redrawn from the device fields here, as in refreshDeviceInfo,
				// so a status signal also redraws an image that setSwitchState flipped ahead of
				// the command.
				setSwitchImage(autoOnToggleImage, aiStatus.contains(device.getMac()));
				autoSwitchOn = aiStatus.contains(device.getMac());
				break;
			// Any power state other than 0 or 1 is drawn like state 0.
			default:
				layoutTodayInfo.setVisibility(View.GONE);
				speedModeLayout.setVisibility(View.GONE);
				filterLayout.setVisibility(View.VISIBLE);
				refreshFilterStatus();
		}
		initFilterMenu();
	}

	/**
	 * Only when device.getFilterPercent() is -1 (which also makes leftDays -1) is the shown total
	 * replaced by a value plus a random 0–9. That value is average × 20, or 0 when currentSpeed is
	 * negative. average 3 gives 60–69, and the number changes on every refresh.
	 */
	private int getDisplaySpeed(int average, int currentSpeed) {
		if (device.getFilterPercent() == -1) {
			if (currentSpeed < 0) {
				currentSpeed = 0;
			} else {
				currentSpeed = average * 20;
			}
			return currentSpeed + new Random().nextInt(10);
		}
		return average;
	}

	/**
	 * Fills the filter card from run hours, wind speed and leftDays in three bands. Above 5 is
	 * normal. From 1 to 5 is warning, with the buy button filled. At 0 or below is invalid, with
	 * the change button filled.
	 */
	private void refreshFilterStatus() {
		// currentSpeed only matters to getDisplaySpeed when the filter value is -1. Otherwise
		// average stays the raw run hours.
		int currentSpeed = device.getWindSpeed();
		int average = device.getRunHours();
		average = getDisplaySpeed(average, currentSpeed);
		// A mode other than the three listed leaves the previous title. This local shadows the
		// filterType field.
		FilterMode filterType = device.getMode();
		if (FilterMode.NORMAL.equals(filterType)) {
			filterCardTitle.setText("滤网状态");
		} else if(FilterMode.WASHABLE.equals(filterType)){
			filterCardTitle.setText("水洗滤网状态");
		} else if (FilterMode.FORMALDEHYDE.equals(filterType)){
			filterCardTitle.setText("甲醛滤网状态");
		}
		// Run hours divided by 12 with integer division: 60 gives 5. Anything under 12, including
		// 0 and negative values, shows the "half" string instead of a number.
		int dayAverage = average / 12;
		String displayAverage;
		if (dayAverage <= 0) {
			displayAverage = getString(R.string.half);
		} else {
			displayAverage = String.valueOf(dayAverage);
		}
		if (leftDays > 5) { // 正常状态
			btnLyt.setVisibility(View.GONE);
			filterExplain.setVisibility(View.VISIBLE);
			filterLineMiddle.setVisibility(View.VISIBLE);
			filterStatusShow.setImageResource(R.drawable.filter_status_good);
			filterStatusContent.setText(Html
					.fromHtml(getString(R.string.filter_status_good_html)));
			filterTotal.setText(String.format(
					getString(R.string.detail_filter_total), Integer.toString(average)));
			filterTotalContent
					.setText(String.format(getString(R.string.detail_filter_total_content),
							displayAverage));
			filterPercent.setText(String.format(getString(
					R.string.device_filter_status_content), leftDays));
			refreshFilterContent(leftDays);
			// Called after the normal texts are set, so a needed clean can replace the status text
			// and image.
			refreshCleanNotice();
		} else if (leftDays > 0) { // 快要坏了
			// Warning band: the clean notice is hidden and the action buttons are shown, with buy
			// in the filled green style and change in white.
			filterCleanNotice.setVisibility(View.GONE);
			cleanNowBtn.setVisibility(View.GONE);
			btnLyt.setVisibility(View.VISIBLE);
			filterExplain.setVisibility(View.VISIBLE);
			filterLineMiddle.setVisibility(View.VISIBLE);
			buyFilterBtn
					.setBackgroundResource(R.drawable.selector_detail_filter_btn_green);
			buyFilterBtn.setTextColor(getResources().getColor(R.color.color_white));
			changeFilterBtn
					.setBackgroundResource(R.drawable.selector_detail_filter_btn_white);
			changeFilterBtn
					.setTextColor(getResources().getColor(R.color.btn_text_green));
			filterStatusShow.setImageResource(R.drawable.filter_status_bad);
			filterStatusContent.setText(Html
					.fromHtml(getString(R.string.filter_status_bad_html)));
			filterTotal.setText(String.format(
					getString(R.string.detail_filter_total), Integer.toString(average)));
			filterTotalContent
					.setText(String.format(getString(R.string.detail_filter_total_content),
							displayAverage));
			filterPercent.setText(Html.fromHtml(String.format(
					getString(R.string.device_filter_status_bad_content), leftDays)));
			refreshFilterContent(leftDays);
		} else {
			// Invalid band: the explanation and middle line are hidden, and the buttons swap
			// styles so that change is the filled one. The total and percent texts are not written
			// in this band.
			filterCleanNotice.setVisibility(View.GONE);
			cleanNowBtn.setVisibility(View.GONE);
			filterLineMiddle.setVisibility(View.GONE);
			filterExplain.setVisibility(View.GONE);
			btnLyt.setVisibility(View.VISIBLE);
			buyFilterBtn
					.setBackgroundResource(R.drawable.selector_detail_filter_btn_white);
			buyFilterBtn.setTextColor(getResources().getColor(R.color.btn_text_green));
			changeFilterBtn
					.setBackgroundResource(R.drawable.selector_detail_filter_btn_green);
			changeFilterBtn.setTextColor(getResources().getColor(R.color.color_white));
			filterStatusShow.setImageResource(R.drawable.filter_status_invalid);
			filterStatusContent.setText(Html.fromHtml(getString(R.string.filter_status_invalid_html)));
		}
	}

	/**
	 * Matches the invalid band of refreshFilterStatus. onClick uses it to choose tracking codes.
	 */
	final boolean isFilterExpired() {
		return leftDays <= 0;
	}

	/**
	 * Matches the warning band, 1 to 5.
	 */
	final boolean isFilterWarning() {
		return leftDays > 0 && leftDays <= 5;
	}

	/**
	 * Reached only from the normal band. When the device needs cleaning, the status text and image
	 * are replaced and the clean notice and clean-now button appear. Otherwise both stay hidden.
	 */
	private void refreshCleanNotice() {
		if (device.isNeedClean()) {
			filterStatusContent.setText(R.string.need_clean_filter_notice1);
			filterCleanNotice.setText(R.string.need_clean_filter_notice2);
			filterStatusShow.setImageResource(R.drawable.filter_slow);
			filterCleanNotice.setVisibility(View.VISIBLE);
			cleanNowBtn.setVisibility(View.VISIBLE);
			// A new click listener is set on each refresh while cleaning is needed.
			cleanNowBtn
					.setOnClickListener(new WashingFilterClickListener(this));
		} else {
			filterCleanNotice.setVisibility(View.GONE);
			cleanNowBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Reports a filter popup action with the page id, the action, the MAC and the current
	 * leftDays. onClick uses page 6 for the invalid band and page 5 for the warning band.
	 */
	void trackAction(int pageId, int action) {
		Logger.debug(TAG, "pageId = %d, action = %d, leftTime = %d", pageId, action, leftDays);
		LbapReporter.reportPopupClick(pageId, action,
				device.getMac(), leftDays);
	}

	/**
	 * Fills the capacity line for the normal and warning bands as base × leftDays / 100 in integer
	 * math. NORMAL uses base 145 and FORMALDEHYDE base 116, and for these two a leftDays of 0 or
	 * below leaves the text unchanged. The parameter shadows the field and holds the same value.
	 */
	private void refreshFilterContent(int leftDays) {
		FilterMode filterType = device.getMode();
		if (FilterMode.NORMAL.equals(filterType)) {
			// leftDays 50 gives 145 × 50 / 100 = 72, and leftDays 4 gives 5.
			if (leftDays > 5) {
				filterPercentContent.setText(String.format(
						getString(R.string.detail_filter_content),
						145 * leftDays / 100));
			} else if (leftDays > 0) {
				filterPercentContent.setText(String.format(
						getString(R.string.detail_filter_content_bad),
						145 * leftDays / 100));
			}
		} else if(FilterMode.WASHABLE.equals(filterType)){
			int flag = device.getWashCount();
			// With no washes yet the base is 116, so leftDays 50 gives 58.
			if(flag == 0){
				filterPercentContent.setText(String.format(getString(R.string.filter_total_content_wash), leftDays * 116 / 100));
			}else{
				// 每次清洗后容量按 0.97 衰减
				int healthCount = (int)(116.0 * Math.pow(0.97, flag));
				// After n washes the base is 116 × 0.97^n, truncated. Two washes give 109, so
				// leftDays 50 shows 54. Sixteen washes give 71 and switch to the wash2 text, the
				// same above-15 threshold that the menu and the dialog use.
				if(flag > 15){
					filterPercentContent.setText(String.format(getString(R.string.filter_total_content_wash2), healthCount * leftDays / 100));
				}else{
					filterPercentContent.setText(String.format(getString(R.string.filter_total_content_wash), healthCount * leftDays / 100));
				}
			}
		} else if(FilterMode.FORMALDEHYDE.equals(filterType)){
			// leftDays 50 gives 58, and leftDays 4 gives 4.
			if (leftDays > 5) {
				filterPercentContent.setText(String.format(
						getString(R.string.detail_filter_content),
						116 * leftDays / 100));
			} else if (leftDays > 0) {
				filterPercentContent.setText(String.format(
						getString(R.string.detail_filter_content_bad),
						116 * leftDays / 100));
			}
		}
	}

	// 当天的报表未缓存时才去请求
	private void requestDailyReport() {
		// The cache key is "7DAYTRPORT_" + MAC + today's date as yyyy-MM-dd, built the same way as
		// in signal 10007, so a new day or device triggers a fresh request. The request runs as a
		// WeatherLogTask through AirPurifierService with the account uid and session id.
		if (AirPurifierApp.getSharedData("7DAYTRPORT_" + device.getMac()
				+ DateFormatUtil.format(new Date(), "yyyy-MM-dd")) == null) {
			AirPurifierService.onEvent(new WeatherLogTask(this,
					CloudAccountModel.getInstance().getUid(), device.getMac(),
					CloudAccountModel.getInstance().getSessionId()));
		}
	}

	/**
	 * Highlights the plain card's button and label for the device's speed mode and stores that
	 * mode in currentSpeedMode, which setSpeedMode compares against. Mode 0 selects image1, mode 1
	 * image3 and mode 2 image2. Any other mode unselects all three images and leaves the label
	 * colors as they were. The running ripple is stopped at the end.
	 */
	final void  refreshSpeedModeNormal() {

		int filterTime = device.getSpeedMode();
		currentSpeedMode = filterTime;
		if (filterTime == 0) {
			imageSpeedMode1
					.setImageResource(R.drawable.card_auto_btn_sel);
			imageSpeedMode2
					.setImageResource(R.drawable.card_gale_btn_nor);
			imageSpeedMode3
					.setImageResource(R.drawable.card_mute_btn_nor);
			speedModeText1.setTextColor(getResources().getColor(
					R.color.card_filter_normal));
			speedModeText2.setTextColor(getResources().getColor(
					R.color.color_device_grey));
			speedModeText3.setTextColor(getResources().getColor(
					R.color.color_device_grey));
		} else if (filterTime == 1) {
			imageSpeedMode1
					.setImageResource(R.drawable.card_auto_btn_nor);
			imageSpeedMode2
					.setImageResource(R.drawable.card_gale_btn_nor);
			imageSpeedMode3
					.setImageResource(R.drawable.card_mute_btn_sel);
			speedModeText1.setTextColor(getResources().getColor(
					R.color.color_device_grey));
			speedModeText2.setTextColor(getResources().getColor(
					R.color.color_device_grey));
			speedModeText3.setTextColor(getResources().getColor(
					R.color.card_filter_normal));
		} else if (filterTime == 2) {
			imageSpeedMode1
					.setImageResource(R.drawable.card_auto_btn_nor);
			imageSpeedMode2
					.setImageResource(R.drawable.card_gale_btn_sel);
			imageSpeedMode3
					.setImageResource(R.drawable.card_mute_btn_nor);
			speedModeText1.setTextColor(getResources().getColor(
					R.color.color_device_grey));
			speedModeText2.setTextColor(getResources().getColor(
					R.color.card_filter_normal));
			speedModeText3.setTextColor(getResources().getColor(
					R.color.color_device_grey));
		} else {
			imageSpeedMode1
					.setImageResource(R.drawable.card_auto_btn_nor);
			imageSpeedMode2
					.setImageResource(R.drawable.card_gale_btn_nor);
			imageSpeedMode3
					.setImageResource(R.drawable.card_mute_btn_nor);
		}

		if (currentRipple != null) {
			currentRipple.stopRippleAnimation();
		}
	}

	private void scheduleSpeedRefresh() {
		speedModeHandler.removeMessages(2);
		// The refresh message is delayed 1000 ms while currentRipple is still rippling, otherwise it is
		// sent at once. The earlier message 2 is dropped so only one is queued.
		boolean needWait = currentRipple != null && currentRipple.isRippleAnimationRunning();
		speedModeHandler.sendEmptyMessageDelayed(2, needWait ? 1000 : 0);
	}

	/**
	 * Plus-card version, covering modes 0, 2 and 1 as on the plain card plus mode 3 on image4.
	 * Modes 0 to 2 hide the level bar, and mode 3 shows it and reinitializes it from the device.
	 * Any other value changes no image, label or bar visibility, but still updates
	 * currentSpeedMode and stops the ripple.
	 */
	final void refreshSpeedModePlus() {
		int filterTime = device.getSpeedMode();
		currentSpeedMode = filterTime;
		com.xxx.framework.util.Logger.info(getClass(), "refreshDeviceStatus PLCDevice : "
				+ filterTime);

		if (filterTime == 0) {
			imageSpeedMode1Plus
					.setImageResource(R.drawable.card_auto_btn_sel);
			imageSpeedMode2Plus
					.setImageResource(R.drawable.card_gale_btn_nor);
			imageSpeedMode3Plus
					.setImageResource(R.drawable.card_mute_btn_nor);
			imageSpeedMode4Plus
					.setImageResource(R.drawable.card_manual_nor);
			cardSpeedSeekBarLayout.setVisibility(View.GONE);
			// 图文混排显示档位TextView of plus
			speedModeText1Plus.setTextColor(getResources().getColor(
					R.color.card_filter_normal));
			speedModeText2Plus.setTextColor(getResources().getColor(
					R.color.color_device_grey));
			speedModeText3Plus.setTextColor(getResources().getColor(
					R.color.color_device_grey));
			speedModeText4Plus.setTextColor(getResources().getColor(
					R.color.color_device_grey));

		} else if (filterTime == 2) {
			imageSpeedMode1Plus
					.setImageResource(R.drawable.card_auto_btn_nor);
			imageSpeedMode2Plus
					.setImageResource(R.drawable.card_gale_btn_sel);
			imageSpeedMode3Plus
					.setImageResource(R.drawable.card_mute_btn_nor);
			imageSpeedMode4Plus
					.setImageResource(R.drawable.card_manual_nor);
			cardSpeedSeekBarLayout.setVisibility(View.GONE);
			// 图文混排显示档位TextView of plus
			speedModeText1Plus.setTextColor(getResources().getColor(
					R.color.color_device_grey));
			speedModeText2Plus.setTextColor(getResources().getColor(
					R.color.card_filter_normal));
			speedModeText3Plus.setTextColor(getResources().getColor(
					R.color.color_device_grey));
			speedModeText4Plus.setTextColor(getResources().getColor(
					R.color.color_device_grey));

		} else if (filterTime == 1) {
			imageSpeedMode1Plus
					.setImageResource(R.drawable.card_auto_btn_nor);
			imageSpeedMode2Plus
					.setImageResource(R.drawable.card_gale_btn_nor);
			imageSpeedMode3Plus
					.setImageResource(R.drawable.card_mute_btn_sel);
			imageSpeedMode4Plus
					.setImageResource(R.drawable.card_manual_nor);
			cardSpeedSeekBarLayout.setVisibility(View.GONE);
			// 图文混排显示档位TextView of plus
			speedModeText1Plus.setTextColor(getResources().getColor(
					R.color.color_device_grey));
			speedModeText2Plus.setTextColor(getResources().getColor(
					R.color.color_device_grey));
			speedModeText3Plus.setTextColor(getResources().getColor(
					R.color.card_filter_normal));
			speedModeText4Plus.setTextColor(getResources().getColor(
					R.color.color_device_grey));

		} else if (filterTime == 3) {
			imageSpeedMode1Plus
					.setImageResource(R.drawable.card_auto_btn_nor);
			imageSpeedMode2Plus
					.setImageResource(R.drawable.card_gale_btn_nor);
			imageSpeedMode3Plus
					.setImageResource(R.drawable.card_mute_btn_nor);
			imageSpeedMode4Plus
					.setImageResource(R.drawable.card_manual_sel);
			cardSpeedSeekBarLayout.setVisibility(View.VISIBLE);
			// 图文混排显示档位TextView of plus
			speedModeText1Plus.setTextColor(getResources().getColor(
					R.color.color_device_grey));
			speedModeText2Plus.setTextColor(getResources().getColor(
					R.color.color_device_grey));
			speedModeText3Plus.setTextColor(getResources().getColor(
					R.color.color_device_grey));
			speedModeText4Plus.setTextColor(getResources().getColor(
					R.color.card_filter_normal));

			// 调速seekbar
			initSeekBar();
		}
		// 取消水波纹效果
		if (currentRipple != null) {
			currentRipple.stopRippleAnimation();
		}
	}

	/**
	 * The maximum is 99 so that level 5 reaches the end. Wind levels 1 to 5 map to progress 0, 25,
	 * 50, 75 and 99, and any other level leaves the progress as it was. A new listener is attached
	 * on each call.
	 */
	private void initSeekBar() {
		seekBar.setMax(99);
		int seekBarProgress = device.getWindLevel();
		if (1 == seekBarProgress) {
			seekBar.setProgress(0);
		} else if (2 == seekBarProgress) {
			seekBar.setProgress(25);
		} else if (3 == seekBarProgress) {
			seekBar.setProgress(50);
		} else if (4 == seekBarProgress) {
			seekBar.setProgress(75);
		} else if (5 == seekBarProgress) {
			seekBar.setProgress(99);
		}
		seekBar.setOnSeekBarChangeListener(new com.velberia.airpurifier.activity.SpeedSeekBarListener(this));
	}

	/**
	 * Plus counterpart of scheduleSpeedRefresh using message 3, so scheduling one card never
	 * cancels the other card's pending message.
	 */
	private void scheduleSpeedRefreshPlus() {
		speedModeHandler.removeMessages(3);
		boolean needWait = currentRipple != null && currentRipple.isRippleAnimationRunning();
		speedModeHandler.sendEmptyMessageDelayed(3, needWait ? 1000 : 0);
	}

	// The level bar uses the package's SpeedSeekBarListener, which snaps to the five manual levels
	// and sends them with setWindLevel; this copy sends speed modes 3..6.
	static class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener{

		/**
		 * Weak reference: a collected or finishing activity makes onStopTrackingTouch return
		 * early.
		 */
		WeakReference<ActivityDeviceDetailNew> activityReference;

		SpeedSeekBarListener(ActivityDeviceDetailNew activity){
			activityReference = new WeakReference<>(activity);
		}

		public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser){

		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		/**
		 * Only the release point counts. The thumb's center x is compared with quarters of the bar
		 * width, and one of speed modes 3 to 6 is sent. With width 400 the cut points are 100, 200
		 * and 300, so a center at 150 sends 4 and one at 350 sends 6.
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {

			ActivityDeviceDetailNew activity = activityReference.get();
			if(activity == null || activity.isFinishing()){
				return;
			}
			int seekBarWidth = activity.seekBar.getWidth();
			// 获取当前滑块的中心点位值
			float currentPosition = activity.seekBar.getThumb().getBounds().centerX();

			//采用置中方法
			if (currentPosition < (seekBarWidth / 4)) {
				Log.d("ActivityDeviceDetail", "效果=1 ");
				activity.device.setSpeedMode(3);
			} else if ((currentPosition > seekBarWidth / 4)
					&& (currentPosition < seekBarWidth / 2)) {
				Log.d("ActivityDeviceDetail", "效果=2 ");
				activity.device.setSpeedMode(4);
			} else if ((currentPosition > seekBarWidth / 2)
					&& (currentPosition < seekBarWidth * 3 / 4)) {
				Log.d("ActivityDeviceDetail", "效果=3 ");
				activity.device.setSpeedMode(5);
			} else {
				Log.d("ActivityDeviceDetail", "效果=4 ");
				activity.device.setSpeedMode(6);
			}
		}
	}

	/**
	 * Same unverified-device check as the child lock. Otherwise the inverse of the current
	 * sleep-light state is sent.
	 */
	private void toggleSleepLight(boolean isOn){
		if(device.isLocalDevice() && device.isConnected()&& !device.isPasswordVerified()){
			DeviceManager.powerOnDeviceIfNeeded(device);
			openAddDevice();
		}else{
			device.setSleepModeSwitch(!isOn);
		}
		// The control report is sent in both branches: 70 when the light was on and 71 when it was
		// off, with a first argument of 1 for local devices.
		LbapReporter.reportAppControl(device.isLocalDevice() ? 1 : 0, isOn ? 70 : 71, device.getMac());
	}

}
