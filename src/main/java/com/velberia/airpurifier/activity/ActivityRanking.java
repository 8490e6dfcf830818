/*
 * Shows one device's nightly indoor PM2.5 ranking, taken from JSON passed in the intent under
 * INTENT_RANK_INFO or, when that is absent, from the RankInfo cached in RankManager under the
 * current device's MAC. loadRankInfo chooses between the ranking layout and a no-data message by
 * hour of day and power state. parseRankJson fills the views and the fields that the share text
 * and the LbapReporter calls read later. The share button builds a screenshot share dialog or
 * opens a WPA chat, depending on isGoodRank set during parsing, and the exit paths report through
 * LbapReporter with the parsed values.
 */
package com.velberia.airpurifier.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.base.log.Logger;
import com.galbemex.R;
import com.galbemex.data.PmHistory;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.RankInfo;
import com.velberia.airpurifier.stats.RankManager;
import com.velberia.airpurifier.stats.ShareParams;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.view.ShareContent;
import com.velberia.airpurifier.view.ShareDialog;
import com.velberia.airpurifier.view.custom.ShaderOnlyGraphView;
import com.tencent.wpa.WPA;
import com.xxx.framework.activity.BaseActivity;
import com.xxx.framework.util.BitmapUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRanking extends BaseActivity implements View.OnClickListener {

	private TextView rankingHeadTitle1;
	private TextView rankingHeadTitle2;
	private TextView rankingHeadTitle3;
	private TextView rankingHeadContent;
	private TextView indoorPmTitle;
	private TextView samplePmTitle;
	private TextView outdoorPmTitle;
	private TextView indoorPmValue;
	private TextView samplePmValue;
	private TextView outdoorPmValue;
	private TextView sampleCityName;
	private TextView rankingFilterContent;
	private TextView rankingTotalContent;
	private ImageView flagIndoorImg;
	private ImageView headLayoutBg;
	private ViewGroup printScreenLayout;
	private Button shareButton;
	private View titleBackView;
	private View shareLine;

	private int filterPercent;
	private ShaderOnlyGraphView rankGraphView;
	private View shareView;
	private ShareDialog shareDialog;
	private static int statusOk = 1;
	private static int statusWarn = 2;
	private int monthlyFilterMg;
	private String rankPlace;
	private int rankLevel;
	private int rank;
	private String equalCity;
	/**
	 * Parsed averages and totals, kept for the share text and the LbapReporter calls; they stay 0
	 * when no rank JSON has been parsed.
	 */
	int outdoorAvgPm25;
	int indoorAvgPm25;
	int totalFilterMg;
	int statTimeLength;
	/**
	 * Launch source from the intent extra intent_flag_pagesource, 0 if absent; showNoDataView
	 * overwrites it with 6 before it is reported.
	 */
	int pageSource;
	private LinearLayout rankingLayout;
	private RelativeLayout noDataLayout;
	private TextView noDataDeviceName;
	private String deviceAddress;
	private String deviceId;
	private TextView noDataContent;

	private ImageView imageBackHome;

	private LinearLayout sleepNoResultBtnLayout;
	
	/**
	 * Set by parseRankJson from rank_level: levels 1 and 2 keep it true, and any other level
	 * clears it. It decides between the share dialog and the chat on the share button, and between
	 * report codes 2 and 3.
	 */
	boolean isGoodRank=true;
	
    /**
     * Listens for Intent.ACTION_CLOSE_SYSTEM_DIALOGS only between onResume and onPause.
     */
    private BroadcastReceiver closePanelReceiver=new ClosePanelReceiver(this);
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_ranking);
		
		// Read before loadRankInfo runs, so a no-data branch can still replace it with 6.
		pageSource = getPageSource();
		rankingHeadTitle1 = (TextView) findViewById(R.id.ranking_head_title1);
		rankingHeadTitle2 = (TextView) findViewById(R.id.ranking_head_title2);
		rankingHeadTitle3 = (TextView) findViewById(R.id.ranking_head_title3);
		rankingHeadContent = (TextView) findViewById(R.id.ranking_head_content);
		headLayoutBg=(ImageView) findViewById(R.id.head_layout_bg);
		indoorPmTitle = (TextView) findViewById(R.id.indoor_pm_title);
		samplePmTitle = (TextView) findViewById(R.id.sample_pm_title);
		outdoorPmTitle = (TextView) findViewById(R.id.outdoor_pm_title);
		indoorPmValue = (TextView) findViewById(R.id.indoor_pm_value);
		samplePmValue = (TextView) findViewById(R.id.sample_pm_value);
		outdoorPmValue = (TextView) findViewById(R.id.outdoor_pm_value);
		sampleCityName = (TextView) findViewById(R.id.sample_city_name);
		rankingFilterContent = (TextView) findViewById(R.id.ranking_filter_content);
		rankingTotalContent = (TextView) findViewById(R.id.ranking_total_content);
		flagIndoorImg = (ImageView) findViewById(R.id.flag_indoor_img);
		printScreenLayout = (ViewGroup) ViewUtils.findView(this,
				R.id.rlt_printscreen);
		shareButton = (Button) ViewUtils.findView(this, R.id.btn_share);
		titleBackView = ViewUtils.findView(this, R.id.iv_title_back);
		titleBackView.setOnClickListener(this);
		rankGraphView = (ShaderOnlyGraphView) ViewUtils.findView(this, R.id.sgv_graph);
		
		shareLine = ViewUtils.findView(this, R.id.vi_share_line);
		shareButton.setOnClickListener(this);
		shareView = getLayoutInflater()
				.inflate(R.layout.view_share, null, false);
		rankingLayout = (LinearLayout) ViewUtils
				.findView(this, R.id.ranking_lyt);
		noDataLayout = (RelativeLayout) ViewUtils.findView(this, R.id.no_data_lyt);
		noDataDeviceName = (TextView) ViewUtils.findView(this, R.id.no_data_device_name);

		imageBackHome = (ImageView) findViewById(R.id.image_back_home);
		imageBackHome.setOnClickListener(this);

		sleepNoResultBtnLayout = (LinearLayout) findViewById(R.id.sleep_no_result_btn_lyt);
		sleepNoResultBtnLayout.setOnClickListener(this);

		noDataContent = (TextView) ViewUtils.findView(this, R.id.no_data_contant);

		// Must run after every view lookup above, because each branch writes into those views.
		loadRankInfo();

	}

	@Override
	protected boolean shouldRedirect() {
		return false;
	}
	
	private int getPageSource() {
		Intent intent = getIntent();
		return intent.getIntExtra("intent_flag_pagesource", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_title_back:
			// Calls the base back handling directly, bypassing this class's onBackPressed, so the
			// turn-off report below is sent once rather than twice.
			super.onBackPressed();
			LbapReporter.reportTurnOff(statTimeLength, 0, indoorAvgPm25, outdoorAvgPm25, 0, totalFilterMg, 0, 1, isGoodRank?2:3, pageSource, 0);
			break;
			
		case R.id.btn_share:
			if(isGoodRank){
				// Hide the back button and show the share line while the screenshot is taken
				titleBackView.setVisibility(View.INVISIBLE);
				shareLine.setVisibility(View.VISIBLE);
				Bitmap bitmap = BitmapUtil.captureView(printScreenLayout);
				// Restores the on-screen state once the snapshot exists; the bitmap keeps the
				// hidden back icon and the visible share line.
				titleBackView.setVisibility(View.VISIBLE);
				shareLine.setVisibility(View.INVISIBLE);
				Bitmap bm2=BitmapUtil.decodeResource(this, R.drawable.share_bottom);
				// The share_bottom drawable is stacked under the snapshot to form the shared
				// image.
				bitmap=BitmapUtil.appendVertically(bitmap,bm2);
				// The dialog is created once, on the first share, and reused for later shares.
				if (shareDialog == null) {
					shareDialog = new ShareDialog(this);
				}
				ShareContent content = new ShareContent();
				content.title = "豹米";
				content.image = bitmap;
				// Built from equalCity and indoorAvgPm25, so it depends on parseRankJson having
				// filled them first.
				content.text = getString(R.string.sleep_like_in) + equalCity + getString(R.string.indoor_pm)+indoorAvgPm25+getString(R.string.wish_you_good_sleep);
				shareDialog.setShareContent(content);
				ShareParams statsData = new ShareParams(
						3, indoorAvgPm25, rank,statTimeLength);
				shareDialog.setStatsListener(statsData);
				shareDialog.showDialog(R.layout.dialog_share_list2);
			}else{
				// A poor rank, meaning any rank_level other than 1 or 2, opens a WPA conversation
				// instead of sharing.
				WPA qq = new WPA(this, null);
				String strURI = "";
				String strKey = "10000001";
				qq.startWPAConversation(strKey,strURI);
			}
			// Sent for both sharing and chat; the seventh argument is 1 here and 0 on the exit
			// paths.
			LbapReporter.reportTurnOff(statTimeLength, 0, indoorAvgPm25, outdoorAvgPm25, 0, totalFilterMg, 1, 1, isGoodRank?2:3, pageSource, 0);
			break;

		case R.id.image_back_home:
			super.onBackPressed();
			LbapReporter.reportTurnOff(statTimeLength, 0, indoorAvgPm25, outdoorAvgPm25, 0, totalFilterMg, 0, 1, isGoodRank?2:3, pageSource, 0);
			break;

		case R.id.sleep_no_result_btn_lyt:
			// Opens the auto-switch settings from the no-data layout's button.
			Intent intent = new Intent(this, ActivitySetDeviceAutoSwitch.class);
			startActivity(intent);
			break;
		}
		
	}

	private void loadRankInfo() {
		// JSON handed in by the caller takes priority over any cached rank.
		String json = getIntent().getStringExtra("INTENT_RANK_INFO");

		if (json != null) {
			rankingLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			// did comes from optString, so a missing key gives an empty string and the cache write
			// below is skipped.
			String did = parseRankJson(json);
			if (!TextUtils.isEmpty(did)) {
				// Caches the passed JSON under its did and marks it shown, as showRankInfo does
				// for cached entries.
				RankManager.getInstance().putRankInfo(did, json).markShown();
			}
		} else {
			Device device = DeviceManager.getCurrentDevice();
			// With no current device, only a log line is written; this method changes neither
			// layout's visibility.
			if (device == null) {
				Logger.error("rank","ActivityRanking device = null");

			} else {

				// The device name is kept in deviceAddress, which each no-data view shows.
				deviceAddress = device.getName();
				noDataDeviceName.setText(deviceAddress);

				deviceId = device.getMac();
				long currentTime = System.currentTimeMillis();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(currentTime);
				// HOUR_OF_DAY runs 0 to 23 in local time; for example, 06:30 gives 6 and takes the
				// time-out branch below.
				int currentHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);



				if (deviceId != null) {
					// Both layouts start hidden, and each branch below shows one of them, except
					// the unknown power state case.
					rankingLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);					
					Logger.info("rank","ActivityRanking mDid = " + deviceId);

					// Cached per MAC; a null entry and an empty rankData both count as no rank.
					RankInfo rankInfo = RankManager.getInstance().getRankInfo(deviceId);

					// Before 07:00 the time-out view wins even over a cached rank. From 07:00 to
					// 18:59 the cached rank or the no-data view is shown. From 19:00 the fallback
					// depends on the power state.
					if (currentHourOfDay < 7) {
						showTimeOutView();
					} else if (currentHourOfDay < 19) {
						if (rankInfo == null || TextUtils.isEmpty(rankInfo.rankData)) {
							showNoDataView();
						} else {
							showRankInfo(rankInfo);
						}
					} else {
						if (rankInfo == null || TextUtils.isEmpty(rankInfo.rankData)) {
							// Power state 1 asks to turn the device on and 0 shows no data. Any
							// other value only logs and leaves both layouts hidden.
							if (1 == device.getPowerState()) {
								showRemainTurnOnView();
							} else if (device.getPowerState() == 0) {
								showNoDataView();
							} else {
								Logger.error("ActivityRanking", "设备离线不应该出现");
							}
						} else {
							showRankInfo(rankInfo);
						}
					}
				} else {
					// A device without a MAC cannot be looked up in the cache, so the no-data view
					// is shown.
					showNoDataView();
				}
			}

		}
	}

	/**
	 * Each no-data variant hides the ranking, shows the no-data layout and differs only in its
	 * message string.
	 */
	private void showTimeOutView() {
		rankingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
		noDataContent.setText(getString(R.string.no_data_content_of_time_out));
		noDataDeviceName.setText(deviceAddress);

	}

	private void showRankInfo(RankInfo rankInfo) {
		// Parses the cached JSON as if it had been passed in; the returned did is ignored because
		// the entry is already cached.
		String json = rankInfo.rankData;
		rankingLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		parseRankJson(json);
		rankInfo.markShown();
	}

	private void showRemainTurnOnView() {
		rankingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
		noDataContent.setText(getString(R.string.remain_turn_on_device));
		noDataDeviceName.setText(deviceAddress);
	
	}

	private void showNoDataView() {
		Logger.warn("rank",getClass().getSimpleName() + " 昨晚无数据");
		rankingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
		noDataContent.setText(getString(R.string.sleep_no_result_content));
		noDataDeviceName.setText(deviceAddress);
		// Whenever the no-data message appears, the pageSource reported on exit becomes 6.
		pageSource = 6;
	}
	/**
	 * Fills the ranking views and fields from the rank JSON and returns its did. Keys are read in
	 * order with getInt and getString, which throw on a missing or mistyped key. The catch then
	 * logs, leaving the views and fields set up to that point, and still returns did, which was
	 * read first.
	 */
	private String parseRankJson(String json) {
		String did = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			did = jsonObject.optString("did");
			indoorPmValue.setText(String.valueOf(jsonObject
					.getInt("indoor_avg_pm25")));
			indoorAvgPm25 = jsonObject.getInt("indoor_avg_pm25");
			setPmColor(indoorPmValue, indoorAvgPm25);
			setPmColor(indoorPmTitle, indoorAvgPm25);
			outdoorPmValue.setText(jsonObject.getInt("outdoor_avg_pm25") + "");
			outdoorAvgPm25 = jsonObject.getInt("outdoor_avg_pm25");
			setPmColor(outdoorPmValue, outdoorAvgPm25);
			setPmColor(outdoorPmTitle, outdoorAvgPm25);
			equalCity = jsonObject.getString("equal_city");
			sampleCityName.setText(jsonObject.getString("equal_city"));
			samplePmValue.setText(jsonObject.getInt("equal_pm25") + "");
			setPmColor(samplePmValue, jsonObject.getInt("equal_pm25"));
			setPmColor(samplePmTitle, jsonObject.getInt("equal_pm25"));
			totalFilterMg = jsonObject.getInt("total_filter_mg");
			statTimeLength= jsonObject.getInt("stat_time_length");
			filterPercent = jsonObject.getInt("filter_percent");
			// The second number is filterPercent scaled by 145 in integer math: 60 percent gives
			// 145*60/100 = 87.
			rankingFilterContent.setText(String.format(
					getString(R.string.ranking_filter_content), filterPercent,
					145 * filterPercent / 100));
			// Totals under 12 give 0 per twelfth, so a fixed word replaces the number; a total of
			// 30 gives 30/12 = 2 instead.
			if (totalFilterMg / 12 < 1) {
				rankingTotalContent.setText(String.format(
						getString(R.string.ranking_total_content),
						totalFilterMg, "半"));
			} else {
				monthlyFilterMg = totalFilterMg / 12;
				rankingTotalContent.setText(String.format(
						getString(R.string.ranking_total_content),
						totalFilterMg, monthlyFilterMg));
			}
			rankPlace = jsonObject.getString("rank_place");
			rankLevel = jsonObject.getInt("rank_level");
			rank = jsonObject.getInt("rank");
			// rank_level 1 shows the rank position, 2 shows rank_percent with the extra title
			// line, and any other value shows the poor-result layout.
			if (rankLevel == 1) {
				isGoodRank=true;
				rankingHeadTitle1.setText(String.format(
						getString(R.string.ranking_head_title_good), rankPlace));
				rankingHeadTitle2.setText(String.format(
						getString(R.string.ranking_head_ranking), rank));
				rankingHeadContent.setText(String.format(
						getString(R.string.ranking_head_content),
						statTimeLength, equalCity));
				shareButton.setText(R.string.ranking_share_btn_content);
				rankingHeadTitle3.setVisibility(View.GONE);
			}else if(rankLevel == 2 ){
				isGoodRank=true;
				rankingHeadTitle1.setText(String.format(
						getString(R.string.ranking_head_title_normal), rankPlace));
				// rank_percent is read only at level 2, so only that level needs the key.
				int percent  = jsonObject.getInt("rank_percent");
				rankingHeadTitle2.setText(percent+"%");
				rankingHeadContent.setText(String.format(
						getString(R.string.ranking_head_content),statTimeLength, equalCity));
				rankingHeadTitle3.setVisibility(View.VISIBLE);
				shareButton.setText(R.string.ranking_share_btn_content);
			}else {
				headLayoutBg.setImageResource(R.drawable.layout_ranking_bg_bad);
				isGoodRank=false;
				rankingHeadTitle1.setText(getString(R.string.ranking_head_title_bad));
				rankingHeadTitle2.setText(getString(R.string.ranking_head_title_bad2));
				rankingHeadTitle3.setVisibility(View.GONE);
				// Scales the gap between indoor and comparable-city PM2.5 by statTimeLength: 80
				// indoor, 30 city and 8 give floor(50*8*0.0092) = floor(3.68) = 3. Below 1,
				// including a negative gap, a fixed word is shown instead.
				int penalty = (int) Math.floor((jsonObject.getInt("indoor_avg_pm25") - jsonObject.getInt("equal_pm25")) * statTimeLength * 0.0092);
				if(penalty<1){
					rankingHeadContent.setText(String.format(getString(R.string.ranking_head_content_2),statTimeLength,"半"));
				}else {
					rankingHeadContent.setText(String.format(getString(R.string.ranking_head_content_2),statTimeLength,penalty));
				}
				flagIndoorImg.setImageResource(R.drawable.evil);
				shareButton.setText(R.string.ranking_share_btn_content2);
			}
			// This is the last step, so a parse error earlier leaves the graph without new
			// samples.
			JSONArray indoorArray=jsonObject.getJSONArray("indoor_pm25_list");
			rankGraphView.setStatusHistory(PmHistory.parseSamples(indoorArray));
		} catch (JSONException e) {
			Logger.error("rank","Activity Ranking 数据解析错误");
			e.printStackTrace();
		}
		return did;
	}

	/**
	 * Color bands are under 36, 36 to 75, 76 to 115, 116 to 150, 151 to 250, then 251 and up; for
	 * example, 80 takes pm_value_3, and negative values fall in the first band.
	 */
	private void setPmColor(TextView text, int value) {
		if (value < 36) {
			text.setTextColor(getResources().getColor(R.color.pm_value_1));
		} else if (value < 76) {
			text.setTextColor(getResources().getColor(R.color.pm_value_2));
		} else if (value < 116) {
			text.setTextColor(getResources().getColor(R.color.pm_value_3));
		} else if (value < 151) {
			text.setTextColor(getResources().getColor(R.color.pm_value_4));
		} else if (value < 251) {
			text.setTextColor(getResources().getColor(R.color.pm_value_5));
		} else {
			text.setTextColor(getResources().getColor(R.color.pm_value_6));
		}
	}

	@Override
	protected void onResume() {

		// Registered here and unregistered in onPause so each registration is matched;
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(closePanelReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		super.onResume();
	}

	@Override
	protected void onPause() {

		unregisterReceiver(closePanelReceiver);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// The report is sent before the base back handling runs, as the back buttons do.
		LbapReporter.reportTurnOff(statTimeLength, 0, indoorAvgPm25, outdoorAvgPm25, 0, totalFilterMg, 0, 1, isGoodRank?2:3, pageSource, 0);
		super.onBackPressed();
	}
}
