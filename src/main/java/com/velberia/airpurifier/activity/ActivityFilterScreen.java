/*
 * Shows the filter state of the current device. onCreate binds the views, takes the device from
 * DeviceManager and calls refreshViews. refreshViews turns the filter percent into ring progress,
 * text, colours, a status label and an estimate of remaining hours and days; when the percent is
 * negative it is first derived from run hours by calcPercent. Clicks open the purchase or help
 * page, or, after a network check, a dialog to confirm a filter reset. onSignalReceived refreshes
 * the screen when a status signal names this device and handles reset replies. shareMessage builds
 * share text from the same estimate.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.ui.ActionMenu;
import com.galbemex.R;
import com.galbemex.app.AppHolder;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.util.WebViewLauncher;
import com.velberia.airpurifier.view.CircleProgressView;
import com.velberia.airpurifier.view.ConfirmDialog;
import com.velberia.airpurifier.view.ShareDialog;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.network.WifiNetworkHelper;
import com.xxx.framework.network.NetworkType;
import com.xxx.framework.toast.ToastHelper;
import com.xxx.framework.util.DisplayUtil;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空气净化器滤网页面
 * 
 * 
 */
public class ActivityFilterScreen extends AirpurifierBaseActivity implements
		View.OnClickListener {

	/** 标题文字 */
	private TextView titleView = null;

	/** 返回按钮 */
	private LinearLayout returnFrame = null;

	/** 滤网百分比窗体 */
	private View percentFrame = null;

	/** 滤网状态（干净，正常） */
	private TextView statusView = null;

	/** 滤网状态描述（需要清洗，滤网已经很脏。。。） */
	private TextView statusDescView = null;

	/** 估计剩余工作时间 */
	private TextView totalView = null;

	/**
	 * 我们需要一个分享滤网信息的对话框，因此需要保留该对象
	 */
	private ShareDialog shareDialog;

	/** 重置按钮 */
	private ImageButton resetButton;

	/** 购买滤网 */
	private LinearLayout buyFilterButton;

	/** 购买滤网文字 */
	TextView buyFilterText;

	/** 滤网百分比 */
	private TextView percentText;

	/** % 号 */
	private TextView percentSignText;

	/** 帮助 */
	private LinearLayout filterHelpButton;

	/** 帮助文字 */
	TextView filterHelpText;

	/** 圈图表 */
	private CircleProgressView circleView;

	/** 购物图表 */
	ImageView buyChart;

	/**
	 * 滤网数据
	 */
	AirDeviceImpl filterDevice;

	/** 滤网状态 */
	private String[] statusNames = null;

	/** 间隔控件 */
	private View spacer = null;

	/**
	 * filterDevice must be set before refreshViews runs, because every refresh reads it. It is
	 * cast to AirDeviceImpl from the current device.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_filter);

		// 取字体
		Typeface typeface = AppHolder.getInstance().getApp().getLightTypeface();

		// 百分比
		percentText = (TextView) findViewById(R.id.txtPercent);
		percentText.setTypeface(typeface);

		// %
		percentSignText = (TextView) findViewById(R.id.txtPercentSign);
		percentSignText.setTypeface(typeface);

		// 购买文字
		buyFilterText = (TextView) findViewById(R.id.txtBuyFilter);

		// 帮助文字
		filterHelpText = (TextView) findViewById(R.id.txtFilterHelp);

		// 购物车
		buyChart = (ImageView) findViewById(R.id.imgBuyChart);

		// 取滤网状态
		statusNames = this.getResources().getStringArray(
				R.array.array_filter_status);

		// 圆环
		circleView = (CircleProgressView) findViewById(R.id.circleView);

		// 间隔
		spacer = findViewById(R.id.space);

		// 滤网百分比窗体
		percentFrame = findViewById(R.id.frameFilterPercent);

		// 购买按钮
		buyFilterButton = (LinearLayout) findViewById(R.id.buttonFilterBuy);
		buyFilterButton.setOnClickListener(this);
		buyFilterButton.setOnTouchListener(new FilterBuyTouchListener(this));

		// 帮助按钮
		filterHelpButton = (LinearLayout) findViewById(R.id.buttonFilterHelp);
		filterHelpButton.setOnClickListener(this);
		filterHelpButton.setOnTouchListener(new FilterHelpTouchListener(this));

		// 重置按钮
		resetButton = (ImageButton) findViewById(R.id.buttonResetFilter);
		resetButton.setOnClickListener(this);

		// 滤网状态
		statusView = (TextView) findViewById(R.id.textViewFilterStatus);

		// 状态描述
		statusDescView = (TextView) findViewById(R.id.textViewStatusDesc);

		// 合计
		totalView = (TextView) findViewById(R.id.textViewTotal);

		// 获取标题
		titleView = (TextView) findViewById(R.id.textViewNavigationTitle);

		// 设置导航
		titleView.setText(R.string.title_filter_info);

		// 返回
		returnFrame = (LinearLayout) findViewById(R.id.FrameLayoutReturn);
		returnFrame.setOnClickListener(this);

		// 取滤网数据
		filterDevice = (AirDeviceImpl) DeviceManager.getCurrentDevice();

		// 刷新视图
		refreshViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * 刷新视图
	 */
	private void refreshViews() {
		// 百分比
		int percent = this.filterDevice.getFilterPercent();

		// 是否无效值？则计算比例
		if (percent < 0) {
			// A negative device percent is replaced by calcPercent. For example, 900 run hours
			// gives 80.
			percent = calcPercent(this.filterDevice.getRunHours());
		}

		// 更新圆环
		circleView.setProgress(percent);

		// 百分比
		percentText.setText(String.valueOf(percent));

		// 是否超过两位？
		if (percent == 100) {
			// 100 is drawn with three digits, so the text shrinks from 71 to 61 and the spacer
			// narrows from 15dp to 1dp. Every other value uses the larger layout.
			percentText.setTextSize(61);
			ViewGroup.LayoutParams lp = spacer.getLayoutParams();
			lp.width = DisplayUtil.dpToPx(this, 1);
			spacer.setLayoutParams(lp);
		} else {
			percentText.setTextSize(71);
			ViewGroup.LayoutParams lp = spacer.getLayoutParams();
			lp.width = DisplayUtil.dpToPx(this, 15);
			spacer.setLayoutParams(lp);
		}

		// 是否需要更换滤网？
		if (percent < 10) {
			// 这里需要设置一系列的窗体颜色
			circleView.setBackCircleColor("#D50000");
			// Under 10, including 0, the ring background and all texts turn red. The description
			// set after this block then shows the bad-filter text for 1 to 9, the reset text for 0
			// or below, and nothing from 10 up.
			percentText.setTextColor(Color.parseColor("#D50000"));
			percentSignText.setTextColor(Color.parseColor("#D50000"));
			statusView.setTextColor(Color.parseColor("#D50000"));
			statusDescView.setTextColor(Color.parseColor("#D50000"));
		} else {
			// 这里需要设置一系列的窗体颜色
			circleView.setBackCircleColor("#ececec");
			percentText.setTextColor(Color.parseColor("#3D8BFF"));
			percentSignText.setTextColor(Color.parseColor("#3D8BFF"));
			statusView.setTextColor(Color.parseColor("#3D8BFF"));
			statusDescView.setTextColor(Color.parseColor("#818181"));
		}

		// 需要更换滤网？
		statusDescView.setText((percent < 10 && percent > 0) ? getString(R.string.msg_filter_bad)
				: ((percent <= 0) ? getString(R.string.msg_filter_reset) : ""));

		// The status label below picks statusNames by band: 50 and up gives index 0, 10 to 49
		// gives index 1, 1 to 9 gives index 2, and anything else gives index 3. For example, 35
		// shows statusNames[1], so the resource array needs at least four entries.
		if (percent < 0) {
			percent = calcPercent(this.filterDevice.getRunHours());
		}

		// 显示状态
		statusView.setText(percent >= 50 ? statusNames[0]
				: ((percent >= 10 && percent < 50) ? statusNames[1]
						: ((percent > 0 && percent < 10) ? statusNames[2]
								: statusNames[3])));

		// 滤网使用
		int filterUsed = this.filterDevice.getWindSpeed();

		// 总计剩余时间
		int filterLife = estimateRemaining(this.filterDevice.getRunHours(),
				filterUsed);

		// 滤网使用天数
		int filterLifeDays = filterLife / 12;

		// 总计剩余小时数和天数
		totalView.setText(String.format(getString(R.string.msg_filter_total),
				Integer.toString(filterLife))
				+ "\r\n"
				+ String.format(getString(R.string.msg_filter_total2),
						Integer.toString(filterLifeDays)));
	}

	/**
	 * 估算滤网使用寿命
	 * 
	 * @param runTime
	 *            机器运行时间
	 * @param filterUsage
	 *            滤网使用率
	 */
	private int estimateRemaining(int runTime, int filterUsage) {
		// 设备没有返回百分比时需要自己估算
		int filterLife = 0;

		// 百分比是否有效？
		int percent = this.filterDevice.getFilterPercent();

		// Only exactly -1 takes the estimate path. There the result is 0 when filterUsage is
		// negative, or else runTime*20, plus a random 0 to 9. For example, runTime 50 with usage 2
		// gives 1000 to 1009. Any other percent returns runTime unchanged.
		if (percent == -1) {

			// 是否无效值？
			filterLife = filterUsage < 0 ? 0 : runTime * 20;

			// 这里需要估算机器剩余工作时间
			filterLife += (new Random()).nextInt(10);
		} else {
			// 百分比有效，则不用估算
			filterLife = runTime;
		}

		// Callers divide this by 12 for the day count with integer division, so 1005 gives 83.
		return filterLife;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.FrameLayoutReturn: {
			finish();
			break;
		}

		/*
		 * 购买
		 */
		case R.id.buttonFilterBuy: {
			// 直接打开购买网站
			WebViewLauncher.openWebView(this,
					"http://www.vendor.example/app/buyfilter.html?f=bmapp", "购买滤网");
			break;
		}

		case R.id.buttonFilterHelp: {
			WebViewLauncher.openWebView(this,	"http://www.vendor.example/app/replacefilter.html?f=bmapp", "帮助");
			break;
		}

		/*
		 * 重置按钮
		 */
		case R.id.buttonResetFilter: {

			// 是否网络连接？
			if (WifiNetworkHelper.getInstance().getNetworkType() == NetworkType.None) {
				// With no network, only a toast is shown and no dialog opens.
				ToastHelper.makeTextFromResource(this, R.string.no_network_connected, Toast.LENGTH_SHORT).showOrCancel();
				break;
			}

			// Maps each button label to its listener for ConfirmDialog.
			ActionMenu buttonMap = new ActionMenu();

			// 取消按钮
			buttonMap.put("取消", new ResetCancelClickListener(this));

			// 确定按钮
			buttonMap.put("重置滤网", new ResetConfirmClickListener(this));

			// Nothing is reset here. The work happens in whichever listener the dialog's buttons
			// call.
			new ConfirmDialog(ActivityFilterScreen.this, getString(
					R.string.dlg_title_promote_reset_filter),
					getString(R.string.dlg_msg_reset_filter_time), buttonMap).dialog
					.show();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 打开添加设备页面
	 */
	final void openAddDevice() {

		// 创建Intent
		Intent intent = new Intent(this, ActivityAddDevice.class);

		// Both extras are boolean flags set to true for ActivityAddDevice.
		intent.putExtra("AddDeviceUnAuth", true);
		intent.putExtra("setPasswd", true);

		// 打开添加设备界面
		startActivity(intent);
	}

	@Override
	public final void onSignalReceived(Signal eventMessage) {
		// The base class handles the signal first. Code 10003 marks a device status change and
		// 10017 a reset reply.
		super.onSignalReceived(eventMessage);

		// 设备状态被改变了？
		if (10003 == eventMessage.getCode()) {
			// 取数据
			Bundle bd = eventMessage.getExtras();
			// 取修改设备
			String did = bd.getString("did");
			// 取设备ID
			if (TextUtils.isEmpty(did)) {
				// A signal without a device id is ignored.
				return;
			}

			// 是否修改了当前窗口中的设备
			if (did.equals(this.filterDevice.getMac())) {
				// The screen refreshes only when the signal names this screen's device by MAC.
				refreshViews();
			}
		}

		// 重置滤网返回？
		if (10017 == eventMessage.getCode()) {
			// 取数据
			Bundle bd = eventMessage.getExtras();
			String did = bd.getString("did");

			// 取设备ID
			if (TextUtils.isEmpty(did)) {
				return;
			}
			// 是否修改了当前窗口中的设备
			if (!did.equals(this.filterDevice.getMac())) {
				return;
			}

			String resp = bd.getString("response");
			try {
				JSONObject json = new JSONObject(resp);
				// 是否错误？
				if (json.getInt("ret") != 0) {
					// A nonzero ret marks an error, whose text and code are in the nested msg
					// object.
					JSONObject msg = json.getJSONObject("msg");

					String error = msg.getString("error");
					int code = msg.getInt("code");
					// Code 2 powers the device on if needed, marks it locked and sends the
					// user to add a device. Other codes only show the error text.
					if (code == 2) {
						DeviceManager.powerOnDeviceIfNeeded(this.filterDevice);
						this.filterDevice.setLocked(true);
						openAddDevice();
					} else {
						ToastHelper.makeText(this, error, Toast.LENGTH_LONG).showOrCancel();
					}
				}
			} catch (JSONException e) {
				// Bad JSON or a missing ret, msg, error or code lands here. It is printed and
				// otherwise ignored, so the user sees nothing.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 计算滤网百分比
	 * 
	 * @param runtime
	 *            滤网运行时间
	 */
	private static int calcPercent(int runtime) {
		// 最大工作时间
		final int TOTAL_TIME = 4500;
		// 900 gives round(3600*100/4500) = 80, and 4500 or more gives 0. Because of rounding, 1
		// gives round(99.98) = 100.
		return runtime > TOTAL_TIME ? 0
				: Math.round(((float) (TOTAL_TIME - runtime) * 100) / 4500);
	}

	/**
	 * 构建分享消息
	 */
	private String buildShareMessage() {

		// Each call draws its own estimate, so the random part can differ between calls.
		int filterLife = estimateRemaining(
				this.filterDevice.getRunHours(),
				this.filterDevice.getWindSpeed());

		return String.format(this.getString(
				R.string.txt_share_filter_message1),
				String.valueOf(filterLife))
				+ String.format(this.getString(
						R.string.txt_share_filter_message2),
						"" + filterLife / 12);
	}

	/**
	 * 分享滤网信息
	 */
	public void shareMessage(View view) {

		// 是否连接网络？
		if (WifiNetworkHelper.getInstance().getNetworkType() == NetworkType.None) {
			ToastHelper.makeTextFromResource(this, R.string.no_network_connected, Toast.LENGTH_SHORT).showOrCancel();
			return;
		}

		// 创建分享对话框
		if (null == this.shareDialog) {
			// The dialog is created on the first share and reused for later ones.
			this.shareDialog = new ShareDialog(this);
		}

		/*
		 * 分享滤网信息
		 */
		int filterLife = estimateRemaining(
				this.filterDevice.getRunHours(), this.filterDevice
						.getWindSpeed());

		// filterLife and its day count are computed once here. Each buildShareMessage call makes
		// its own estimate, so when the device percent is -1 the numbers in the text may differ
		// from these.
		this.shareDialog.setShareContent(
				"http://www.vendor.example/weixin/app-share/share1.html?f=bmapp&num1=%d&num2=%d",
				buildShareMessage(), 
				buildShareMessage(),
				filterLife,
				filterLife / 12, 
				0,
				2
		);
		this.shareDialog.showDefaultDialog();
	}
}
