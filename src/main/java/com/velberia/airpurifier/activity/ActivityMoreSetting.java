/*
 * Shows the settings screen for the current air purifier and turns its switch taps into device
 * commands. onCreate binds the views once, and each onResume re-reads the current device from
 * DeviceManager and redraws, so `device` is set before the click and signal handlers use it.
 * Switch taps fall through onClick's default branch into handleSwitchClick. That method flips the
 * image, then either sends an unverified local device to the password screen or writes the
 * inverted setting. Signal 10003 redraws the screen for this device, and signal 10017 carries a
 * command result whose error can also lead to the password screen.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.R;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.stats.ViewUtils;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.toast.ToastHelper;
import com.xxx.framework.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMoreSetting extends AirpurifierBaseActivity  implements View.OnClickListener{

	private ImageView strongWindImage;
	private ImageView signalLightImage;
	private ImageView deviceScreenImage;
	private ImageView detectTitleImage;
	private ImageView deviceVoiceImage;
	private TextView deviceNameText;
	private TextView versionText;
	private LinearLayout returnLayout;
	private RelativeLayout deviceNameLayout;
	private RelativeLayout resetPasswordLayout;
	private RelativeLayout deviceVersionLayout;
	private RelativeLayout strongWindLayout;
	private RelativeLayout signalLightLayout;
	private RelativeLayout deviceScreenLayout;
	private RelativeLayout detectTitleLayout;
	private RelativeLayout deviceVoiceLayout;
	
	/**
	 * Current device, replaced on every onResume; it stays null until the first resume.
	 */
	AirDeviceImpl device;
	
	int mode = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_setting);
		
		initViews();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched again on each resume, so the screen follows whichever device DeviceManager holds
		// when it returns to the front.
		device = (AirDeviceImpl)DeviceManager.getCurrentDevice();
		refreshViews();
	}
	
	private void initViews() {
		TextView titleText = (TextView) ViewUtils.findView(this, R.id.textViewNavigationTitle);
		titleText.setText(R.string.more_setting);
		
		deviceNameText = (TextView) ViewUtils.findView(this, R.id.device_name_text_explanation);
		
		versionText = (TextView) ViewUtils.findView(this, R.id.version_text_explanation);
		
		strongWindLayout = (RelativeLayout)ViewUtils.findView(this, R.id.setting_strong_wind_lyt);
		
		signalLightLayout  = (RelativeLayout)ViewUtils.findView(this, R.id.setting_signal_light_lyt);
		
		deviceScreenLayout  = (RelativeLayout)ViewUtils.findView(this, R.id.setting_device_screen_lyt);
		
		detectTitleLayout  = (RelativeLayout)ViewUtils.findView(this, R.id.setting_detect_title_lyt);
		
		deviceVoiceLayout  = (RelativeLayout)ViewUtils.findView(this, R.id.setting_device_voice_lyt);
		
		strongWindImage = (ImageView)ViewUtils.findView(this, R.id.setting_strong_wind_img);
		strongWindImage.setOnClickListener(this);
		
		signalLightImage = (ImageView)ViewUtils.findView(this, R.id.setting_signal_light_img);
		signalLightImage.setOnClickListener(this);
		
		deviceScreenImage = (ImageView)ViewUtils.findView(this, R.id.setting_device_screen_img);
		deviceScreenImage.setOnClickListener(this);
		
		detectTitleImage = (ImageView)ViewUtils.findView(this, R.id.setting_detect_title_img);
		detectTitleImage.setOnClickListener(this);
		
		deviceVoiceImage = (ImageView)ViewUtils.findView(this, R.id.setting_device_voice_img);
		deviceVoiceImage.setOnClickListener(this);
		
		returnLayout = (LinearLayout) ViewUtils.findView(this, R.id.FrameLayoutReturn);
		returnLayout.setOnClickListener(this);
		
		deviceNameLayout = (RelativeLayout)ViewUtils.findView(this, R.id.lyt_device_name);
		deviceNameLayout.setOnClickListener(this);
		
		resetPasswordLayout = (RelativeLayout)ViewUtils.findView(this, R.id.lyt_reset_password);
		resetPasswordLayout.setOnClickListener(this);
		
		deviceVersionLayout = (RelativeLayout)ViewUtils.findView(this, R.id.lyt_device_version);
		// The version row gets its own listener instead of this activity, so its taps never reach
		// onClick.
		deviceVersionLayout.setOnClickListener(new DebugTapListener(this));
	}
	
	/**
	 * Switch images mirror the device state. If getDeviceType() is 0, all five rows are hidden.
	 * Otherwise only the signal light, screen and voice rows show. Strong wind and detect title
	 * are hidden in both branches.
	 */
	private void refreshViews() {
		
		// Only these four images are set from device state; the strong wind image keeps whatever
		// the layout gave it.
		setSwitchImage(signalLightImage, device.isLedLightSwitch());
		setSwitchImage(deviceScreenImage, device.isLedDisplaySwitch());
		setSwitchImage(deviceVoiceImage, device.isSoundSwitch());
		setSwitchImage(detectTitleImage, device.isDetectionSwitch());
		
		deviceNameText.setText(device.getName());
		versionText.setText(device.getVersion());
		
		if (device.getDeviceType() == 0) {
			strongWindLayout.setVisibility(View.GONE); //强效模式屏蔽掉
			signalLightLayout.setVisibility(View.GONE);
			deviceScreenLayout.setVisibility(View.GONE);
			detectTitleLayout.setVisibility(View.GONE); //抬头显示屏蔽掉
			deviceVoiceLayout.setVisibility(View.GONE);
		} else {
			strongWindLayout.setVisibility(View.GONE);	//强效模式屏蔽掉
			signalLightLayout.setVisibility(View.VISIBLE);
			deviceScreenLayout.setVisibility(View.VISIBLE);
			detectTitleLayout.setVisibility(View.GONE); //抬头显示屏蔽掉
			deviceVoiceLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		// Ids not matched below fall to handleSwitchClick: the signal light, screen, voice and
		// detect title images. Detect title matches no case there, so its taps do nothing.
		switch (v.getId()) {
		case R.id.lyt_device_name: //设备名称
		{
			Intent intent = new Intent(ActivityMoreSetting.this, ActivityAddDevice.class);
			// Renaming and password reset open the same ActivityAddDevice screen, told apart only
			// by which boolean extra is set.
			intent.putExtra("to_change_name", true);
			startActivity(intent);
			break;
		}

		case R.id.lyt_reset_password: //设备重置密码
		{
			Intent intent = new Intent(ActivityMoreSetting.this, ActivityAddDevice.class);
			intent.putExtra("to_change_password", true);
			startActivity(intent);
			break;
		}

		// Strong wind taps are consumed here and never reach handleSwitchClick.
		case R.id.setting_strong_wind_img: //强效模式屏蔽掉

		
			break;
		
		case R.id.auto_swicth_lyt: //自动开关机
	    {
	    	Intent intent = new Intent(ActivityMoreSetting.this,
					ActivitySetDeviceAutoSwitch.class);
	    	startActivity(intent);
	    	break;
	    }
			
		case R.id.FrameLayoutReturn: //返回
		{
			finish();
			break;
		}
		default:
			handleSwitchClick(v);
			break;
		}
		
	}
	
	/**
	 * Blue means on and gray means off; refreshViews uses this to mirror the stored state.
	 */
	private void setSwitchImage(ImageView switchImage, boolean on) {
		if (on) {
			switchImage.setImageResource(R.drawable.card_switch_blue);
		} else {
			switchImage.setImageResource(R.drawable.card_switch_gray);
		}
	}
	
	/**
	 * This shows the reverse of setSwitchImage: gray when on is true, blue when false. The switch
	 * then ignores taps for 500 ms until the posted task runs on the switch's own view.
	 */
	private void toggleSwitchImage(ImageView switchImage, boolean on) {
		if (on) {
			switchImage.setImageResource(R.drawable.card_switch_gray);
		} else {
			switchImage.setImageResource(R.drawable.card_switch_blue);
		}
		
		switchImage.setClickable(false);
        switchImage.postDelayed(new EnableClickTask2(this, switchImage), 500);
	}

	private void handleSwitchClick(View v) {
		switch (v.getId()) {
		case R.id.setting_signal_light_img: 
		{	
			// Reads the state before the tap. Example: the LED is on, so `on` is true and `!on` is
			// false; toggleSwitchImage then shows blue, and setLedLightSwitch(false) is sent.
			boolean on = device.isLedLightSwitch();
			toggleSwitchImage(signalLightImage, !on); //本地模糊取反
			// A local, connected, unverified device goes to the password screen instead, and its
			// setting is not changed.
			if(device.isLocalDevice() && device.isConnected() && !device.isPasswordVerified()){ //提示重置密码
				DeviceManager.setCurrentDevice(device);
				startSetPasswordActivity();
				return;
			}
			// Same as sending `!on`. The image was already changed above, and refreshViews redraws
			// it from device state when a matching 10003 signal arrives.
			device.setLedLightSwitch(on ? false : true);
			break;
		}
		case R.id.setting_device_screen_img:
		{
			boolean on = device.isLedDisplaySwitch();
			toggleSwitchImage(deviceScreenImage, !on);
			if(device.isLocalDevice() && device.isConnected() && !device.isPasswordVerified()){
				DeviceManager.setCurrentDevice(device);
				startSetPasswordActivity();
				return;
			}
			device.setLedDisplaySwitch(on ? false : true);
			break;
		}
			
		case R.id.setting_device_voice_img: 
		{	
			boolean on = device.isSoundSwitch();
			toggleSwitchImage(deviceVoiceImage, !on);
			if(device.isLocalDevice() && device.isConnected() && !device.isPasswordVerified()){
				DeviceManager.setCurrentDevice(device);
				startSetPasswordActivity();
				return;
			}
			device.setSoundSwitch(on ? false : true);
			break;
		}
			
		}
	}

	private void startSetPasswordActivity() {
		// Used by all three switch handlers and by the 10017 error path; both boolean extras are
		// always set together.
		Intent intent = new Intent(this, ActivityAddDevice.class);
		intent.putExtra("AddDeviceUnAuth", true); //提示重置密码
		intent.putExtra("setPasswd", true);
		startActivity(intent);
	}

	@Override
	public void onSignalReceived(Signal signal) {
		// The base class handles every signal first; code 999 is then taken and ignored.
		super.onSignalReceived(signal);
		switch (signal.getCode()) {
		case 999:
			break;
		case 10003: { //判断是否是当前设备发来的消息
			String did = signal.getExtras().getString("did");
			// An empty or missing did ends handling before the MAC comparison.
			if (TextUtils.isEmpty(did))
				return;
			// The message's did is compared with the device MAC, so signals for other devices
			// leave the screen alone.
			if (did.equals(device.getMac())) {
				Logger.info(getClass(), "------------ refreshDeviceStatus ----------------");
				refreshViews();
			}
			break;
		}
		case 10017: { //高级设置反馈处理
			String did = signal.getExtras().getString("did");
			if (TextUtils.isEmpty(did))
				return;
			
			if (did.equals(device.getMac())) {
				String dataString = signal.getExtras().getString("response");
				try {
					JSONObject rspObj = new JSONObject(dataString);
					// A ret of 0 shows nothing; any other ret reads the error text and code from
					// the msg object.
					int ret = rspObj.getInt("ret");
					String error = null;
					int errcode = 0;
					if (ret != 0) {
						JSONObject pm25Obj = rspObj.getJSONObject("msg");
						error = pm25Obj.getString("error");
						errcode = pm25Obj.getInt("code");

						// Error code 2 marks the device locked and opens the password screen; any
						// other code shows the error text as a long toast.
						if (errcode == 2) { //需要重置密码 弹框
							DeviceManager.setCurrentDevice(device);
							device.setLocked(true);
							startSetPasswordActivity();
						} else {
							ToastHelper.makeText(this, error, Toast.LENGTH_LONG).showOrCancel();
						}

					}

				} catch (JSONException e) {
					// A malformed response is only printed, and the screen is left unchanged.
					e.printStackTrace();
				}
			}
			break;
		}
		}
	}

}
