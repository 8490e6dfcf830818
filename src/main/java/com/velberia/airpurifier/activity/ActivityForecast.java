/*
 * Draws an outdoor weather page for one city from a JSON string: current conditions, three
 * following days, and PM2.5 with advice and background. onCreate builds the views and reads the
 * JSON, an optional alert text and the city code from the intent. It may post a
 * WeatherForecastRequest to the service, then draws the passed JSON at once. A signal with code
 * 10012 carrying a non-empty "weather_info" string makes showWeatherInfo redraw with it, keeping
 * the cityCode and weatherAlert from the intent.
 */
package com.velberia.airpurifier.activity;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.app.AppHolder;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.net.http.request.WeatherForecastRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityForecast extends AirpurifierBaseActivity implements
				View.OnClickListener {

	private TextView instanceInfoText;
	private LinearLayout topBarLayout;
	private TextView navTitleText;
	private TextView outdoorTempText;
	private TextView outdoorPm25Text;
	private TextView suggestionText;
	private TextView airQualityDescText;
	private TextView currentPm25Text;
	private TextView currentTempText;
	private TextView rainRateText;
	private TextView humidityText;
	private TextView windSpeedText;
	private TextView hiddenTitleText;
	private TextView locationText;

	private TextView day3WeekText;
	private TextView day2WeekText;
	private TextView day3TempText;
	private TextView day2TempText;
	private TextView day1TempText;
	private ImageView weatherIcon;
	private ImageView day1Icon;
	private ImageView day2Icon;
	private ImageView day3Icon;
	private ImageView warningIcon;
	private LinearLayout backgroundLayout;
	/**
	 * Indexed by weather code. Codes are clamped to 0..74, so this array and weatherNames need at
	 * least 75 entries.
	 */
	private Drawable[] weatherIcons;
	private String[] weatherNames;
	private String[] windDirections;
	private String[] weekDayNames;
	/**
	 * Read by getAirQualityDesc at indexes 0 to 5, so the array needs six entries.
	 */
	private String[] pm25Grades;
	private String weatherAlert;
	private String cityCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_activity_forecast);

		// Must run before showWeatherInfo, which writes into the views found here and uses the
		// arrays loaded here.
		initViews();

		String weatherInfoStr = getIntent().getStringExtra(
				"weatherInfoJsonStr");
		weatherAlert = getIntent().getStringExtra(
				"weatherAlertStr");
		cityCode = getIntent().getStringExtra("cityCode");
		// 是否需要立即刷新数据
		boolean refresh = getIntent().getBooleanExtra(
				"intent_refresh", false);
		// The request does not delay drawing: the intent's JSON is still shown right away, and
		// newer data is drawn only if a 10012 signal delivers it.
		if (refresh) {
			AirPurifierService.onEvent(new WeatherForecastRequest(this,
					cityCode));
		}

		showWeatherInfo(weatherInfoStr);

	}

	private void initViews() {

		Typeface tLight = AppHolder.getInstance().getApp().getLightTypeface();
		Typeface tThin = AppHolder.getInstance().getApp().getThinTypeface();
		pm25Grades = getResources().getStringArray(R.array.array_pm25_grade);

		hiddenTitleText = (TextView) findViewById(R.id.txtTitle);

		topBarLayout = (LinearLayout) findViewById(R.id.navigationBarTop);
		topBarLayout.setBackgroundDrawable(null);
		navTitleText = (TextView) findViewById(R.id.textViewNavigationTitle);
		navTitleText.setText(R.string.title_outdoor_weather_info);
		locationText = (TextView) findViewById(R.id.tvLocation);
		// Hidden, but showWeatherInfo still sets the city name on it.
		hiddenTitleText.setVisibility(View.GONE);
		outdoorTempText = (TextView) findViewById(R.id.tvOutdoorTemp);
		outdoorPm25Text = (TextView) findViewById(R.id.tvOutdoorPM25);
		outdoorPm25Text.setTypeface(tThin);
		suggestionText = (TextView) findViewById(R.id.tvSuggestion);
		airQualityDescText = (TextView) findViewById(R.id.tvAirQuilityDesc);
		instanceInfoText = (TextView) findViewById(R.id.tvInstanceInfo);
		warningIcon = (ImageView) findViewById(R.id.imgWarning);
		weatherIcon = (ImageView) findViewById(R.id.imgWeatherIcon);
		currentPm25Text = (TextView) findViewById(R.id.txtCurrentPM25);
		currentPm25Text.setTypeface(AppHolder.getInstance().getApp()
				.getThinTypeface());

		// 当前温度、雨量、湿度以及风速。
		currentTempText = (TextView) findViewById(R.id.txtCurrentTemp);
		currentTempText.setTypeface(tLight);

		rainRateText = (TextView) findViewById(R.id.txtCurRainyRate);
		rainRateText.setTypeface(tLight);

		humidityText = (TextView) findViewById(R.id.txtCurrentHumdity);
		humidityText.setTypeface(tLight);

		windSpeedText = (TextView) findViewById(R.id.txtCurrentWindSpeed);
		day1TempText = (TextView) findViewById(R.id.txtDay1Temp);
		day1TempText.setTypeface(tLight);

		day2TempText = (TextView) findViewById(R.id.txtDay2Temp);
		day2TempText.setTypeface(tLight);

		day3TempText = (TextView) findViewById(R.id.txtDay3Temp);
		day3TempText.setTypeface(tLight);

		day3WeekText = (TextView) findViewById(R.id.txtDay3);
		day2WeekText = (TextView) findViewById(R.id.txtDay2);
		day1Icon = (ImageView) findViewById(R.id.imgDay1);
		day2Icon = (ImageView) findViewById(R.id.imgDay2);
		day3Icon = (ImageView) findViewById(R.id.imgDay3);

		windDirections = getResources().getStringArray(
				R.array.array_weather_directions);
		weekDayNames = getResources().getStringArray(R.array.array_week_days);

		backgroundLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		weatherIcons = AppHolder.getInstance().getApp().getWeatherIcons();
		weatherNames = AppHolder.getInstance().getApp()
				.getWeatherDescriptions();

		View btnReturn = findViewById(R.id.FrameLayoutReturn);
		btnReturn.setOnClickListener(this);
	}

	@Override
	public void onSignalReceived(Signal signal) {
		super.onSignalReceived(signal);
		switch (signal.getCode()) {
		case 10012:
			String weatherStr = signal.getExtras().getString(
					"weather_info");

			// Empty or missing strings are ignored, so the current display is kept.
			if (!TextUtils.isEmpty(weatherStr)) {
				showWeatherInfo(weatherStr);
			}
			break;

		default:
			break;

		}
	}

	/**
	 * Everything after the alert is drawn only when the JSON has a non-zero "rc" and a "forecast"
	 * object; otherwise the views keep their earlier values. A JSONException, such as a required
	 * key missing in a day entry, stops drawing at that point. The fields not yet drawn keep their
	 * old values, because the exception is only caught at the end.
	 */
	private void showWeatherInfo(String weatherInfoStr) {

		// The hidden title and the location line both show the name looked up for cityCode.
		String locName = AirPurifierApp.checkForegroundSize().getCityName(
				cityCode);
		hiddenTitleText.setText(locName);
		locationText.setText(locName);
		try {

			if (!TextUtils.isEmpty(weatherAlert)) {
				instanceInfoText.setText(weatherAlert);
				warningIcon.setVisibility(View.VISIBLE);
			} else {
				warningIcon.setVisibility(View.GONE);
				instanceInfoText.setText("");
			}

			if (!TextUtils.isEmpty(weatherInfoStr)) {
				JSONObject weatherObj = new JSONObject(weatherInfoStr);

				if (weatherObj.has("rc")) {
					if (weatherObj
							.getInt("rc") != 0
							&& weatherObj
									.has("forecast")) {
						// The day list sits under the city code inside "forecast". Entry 0 is the
						// current day, entries 1 to 3 are the following days, and later entries
						// are ignored.
						JSONArray forecasts = weatherObj
								.getJSONObject(
										"forecast")
								.getJSONArray(cityCode);

						for (int i = 0; i < forecasts.length(); i++) {
							JSONObject cur = (JSONObject) forecasts.get(i);
							if (i == 0) {

								cur.getString("aqi");

								// 天气代码
								JSONArray weatherCodes = cur
										.getJSONArray("wc");
								// "wc" holds the current code and, optionally, a second code;
								// either one outside 0..74 falls back to 0.
								int curCode = weatherCodes.getInt(0);
								int transCode = 0;
								if (weatherCodes.length() >= 2) {
									transCode = weatherCodes.getInt(1);
								}
								if (curCode < 0 || curCode > 74) {
									curCode = 0;
								}
								if (transCode < 0 || transCode > 74) {
									transCode = 0;
								}

								String temperature = cur
										.get("tn")
										+ "°  ";
								// For example, tn 12 and wc [3, 7] give "12°  " + weatherNames[3]
								// + "转" + weatherNames[7]. The second name is left off when it is
								// 0 or equals the first.
								outdoorTempText.setText(temperature
										+ weatherNames[curCode]
										+ (transCode == 0 || transCode == curCode ? ""
												: "转" + weatherNames[transCode]));
								weatherIcon.setImageDrawable(weatherIcons[curCode]);

								// "pop" is required: if the key is missing, a JSONException is
								// thrown and the remaining fields are not drawn.
								String pop = cur
										.getString("pop");
								if (pop != null) {
									rainRateText.setText(pop + "%");
								} else {
									rainRateText.setText("--");
								}

								// "rh" is optional; without it humidity shows "--".
								String rh = "";
								if (cur.has("rh")) {
									rh = cur.getString("rh");
								}
								if (cur.has("rh")) {
									humidityText.setText(rh + "%");
								} else {
									humidityText.setText("--");
								}
								JSONArray wind = cur
										.getJSONArray("kph");
								JSONArray directions = cur
										.getJSONArray("wd");
								String curDirection = "";
								// Only the first "wd" value counts. A value in 0..9 picks a name
								// from windDirections with a leading space; anything else adds no
								// direction.
								if (directions.length() > 0) {
									int tempCode = directions.getInt(0);
									if (tempCode >= 0 && tempCode <= 9) {
										curDirection = " "
												+ windDirections[tempCode];
									} else {
										curDirection = "";
									}
								}
								// Two "kph" values show as a range, e.g. [10, 20] gives "10-20
								// 公里/小时" plus the direction. Any other non-empty length shows only
								// the first value, and an empty array shows "--".
								if (wind.length() > 0) {
									if (wind.length() == 2) {
										windSpeedText
												.setText(wind.getString(0)
														+ "-"
														+ wind.getString(1)
														+ " 公里/小时"
														+ curDirection);
									} else {
										windSpeedText.setText(wind.getString(0)
												+ " 公里/小时" + curDirection);
									}

								} else {
									windSpeedText.setText("-- 公里/小时"
											+ curDirection);
								}

								cur.getJSONArray("wc");

								int low = cur
										.getInt("tl");
								int high = cur
										.getInt("th");
								// For example, tl 8 and th 15 show "8/15 °"; the following days
								// use the same format.
								String tempStr = String.format("%d/%d °",
										low, high);
								currentTempText.setText(tempStr);

							}

							// The first following day gets only an icon and temperatures; its
							// weekday label is not set here, unlike days 2 and 3.
							if (i == 1) {
								JSONArray weatherCodes = cur
										.getJSONArray("wc");
								int curCode = weatherCodes.getInt(0);
								if (curCode < 0 || curCode > 74) {
									curCode = 0;
								}

								day1Icon.setImageDrawable(weatherIcons[curCode]);
								int low = cur
										.getInt("tl");
								int high = cur
										.getInt("th");
								String tempStr = String.format("%d/%d °",
										low, high);
								day1TempText.setText(tempStr);
							}
							if (i == 2) {
								String dayCode = cur
										.getString("d");

								// A "d" that is not an integer index into weekDayNames shows no day name.
								String dayStr = getWeekDayName(dayCode);
								day2WeekText.setText(dayStr);

								JSONArray weatherCodes = cur
										.getJSONArray("wc");
								int curCode = weatherCodes.getInt(0);
								if (curCode < 0 || curCode > 74) {
									curCode = 0;
								}

								day2Icon.setImageDrawable(weatherIcons[curCode]);

								int low = cur
										.getInt("tl");
								int high = cur
										.getInt("th");
								String tempStr = String.format("%d/%d °",
										low, high);
								day2TempText.setText(tempStr);
							}
							if (i == 3) {
								String dayCode = cur
										.getString("d");

								String dayStr = getWeekDayName(dayCode);
								day3WeekText.setText(dayStr);

								JSONArray weatherCodes = cur
										.getJSONArray("wc");
								int curCode = weatherCodes.getInt(0);
								if (curCode < 0 || curCode > 74) {
									curCode = 0;
								}

								day3Icon.setImageDrawable(weatherIcons[curCode]);
								int low = cur
										.getInt("tl");
								int high = cur
										.getInt("th");
								String tempStr = String.format("%d/%d °",
										low, high);
								day3TempText.setText(tempStr);
							}
						}

						// PM2.5 comes from "aqi" keyed by cityCode. When either one is missing,
						// the PM2.5 texts, advice and background keep their previous state.
						if (weatherObj.has("aqi")) {
							JSONObject airInfo = weatherObj
									.getJSONObject("aqi");
							if (airInfo.has(cityCode)) {
								String pm25Value = airInfo
										.getJSONObject(cityCode).getString(
												"pm25");
								if (TextUtils.isEmpty(pm25Value)) {
									Logger.error(getClass(), "AQI ERROR :"
											+ weatherObj);
								}

								// PM2.5 值可能无法解析，考虑到 Parse Exception.
								int pmValue = 0;
								boolean networkError = false;
								try {
									pmValue = Integer.parseInt(pm25Value);
								} catch (Exception e) {
									networkError = true;
									e.printStackTrace();
								}

								if (!networkError) {
									suggestionText.setVisibility(View.VISIBLE);
									airQualityDescText
											.setVisibility(View.VISIBLE);
								} else {
									suggestionText.setVisibility(View.INVISIBLE);
									airQualityDescText
											.setVisibility(View.INVISIBLE);
								}

								// Worked example for 120: above 100, so the purifier advice;
								// between 76 and 150, so weather_bg_02; and grade index 3 from
								// getAirQualityDesc.
								if (pmValue > 100) {
									suggestionText
											.setText("建议开启净化器");
								} else {
									suggestionText
											.setText("建议开窗通风");
								}

								if (pmValue <= 75) {
									backgroundLayout
											.setBackgroundResource(R.drawable.weather_bg_01);
								} else if (pmValue > 75 && pmValue <= 150) {
									backgroundLayout
											.setBackgroundResource(R.drawable.weather_bg_02);
								} else if (pmValue > 150) {
									backgroundLayout
											.setBackgroundResource(R.drawable.weather_bg_03);
								}

								airQualityDescText
										.setText(getAirQualityDesc(pmValue));

								// 如果数值无法解析，显示为 ---.
								if (!networkError) {
									currentPm25Text.setText(pm25Value);
									outdoorPm25Text.setText(pm25Value);
								} else {
									currentPm25Text.setText("---");
									outdoorPm25Text.setText("---");
								}

							}
						}

					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For example, "2" returns weekDayNames[2].
	 */
	private String getWeekDayName(String dayCode) {
		try {
			return weekDayNames[Integer.parseInt(dayCode)];
		} catch (NumberFormatException e) {
			return "";
		} catch (ArrayIndexOutOfBoundsException e) {
			return "";
		}
	}

	/**
	 * Each range includes its upper bound, e.g. 35 gives grade 0 and 36 gives grade 1. Negative
	 * values match no range and return an empty string.
	 */
	private String getAirQualityDesc(int pmValue) {
		// PM2.5 分级：0~35，35~75，75~115，115~150，150~250，250 以上
		String result = "";
		if (pmValue >= 0 && pmValue <= 35) {
			result = pm25Grades[0];
		} else if (pmValue > 35 && pmValue <= 75) {
			result = pm25Grades[1];
		} else if (pmValue > 75 && pmValue <= 115) {
			result = pm25Grades[2];
		} else if (pmValue > 115 && pmValue <= 150) {
			result = pm25Grades[3];
		} else if (pmValue > 150 && pmValue <= 250) {
			result = pm25Grades[4];
		} else if (pmValue > 250) {
			result = pm25Grades[5];
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.FrameLayoutReturn:
			finish();
			break;
		}
	}

}
