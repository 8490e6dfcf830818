/*
 * Debug screen for the current device. Three toggles, for LED light, LED display and sound, and
 * the fan speed button take their starting state from the Device held by DeviceManager. A
 * manual-switch button and a text dump of the device complete the screen. Each button gets its own
 * listener object holding this activity, and a signal with code 10003 redraws the dump.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.galbemex.R;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceManager;
import com.xxx.framework.signal.Signal;

public class ActivityDebug extends AirpurifierBaseActivity {

    private String mDeviceUid;
    /**
     * Taken once in initViews; refreshDebugInfo reads this same object rather than asking
     * DeviceManager again.
     */
    Device mCurrentDeviceInfo;

    /** 调试工具 ： 用于调试. */
    private EditText mDebugText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.layout_activity_debug);
        initViews();
    }

    private void initViews() {
        mCurrentDeviceInfo = DeviceManager.getCurrentDevice();
        // The intent must carry extras, or this line throws. A missing "UID" key leaves mDeviceUid
        // null, which the dump shows as "UID:null".
        mDeviceUid = getIntent().getExtras().getString("UID");
        //Led 灯开关
        ToggleButton switchLedLightSwitch = (ToggleButton) findViewById(R.id.btnSetLedLightSwitch);
        switchLedLightSwitch.setChecked(mCurrentDeviceInfo.isLedLightSwitch());
        switchLedLightSwitch.setOnClickListener(new DebugSwitchOneListener(this, switchLedLightSwitch));


        //数码管开关
        ToggleButton switchLedDisplaySwitch = (ToggleButton) findViewById(R.id.btnSetDisplayLedSwitch);
        switchLedDisplaySwitch.setChecked(mCurrentDeviceInfo.isLedDisplaySwitch());
        switchLedDisplaySwitch.setOnClickListener(new DebugSwitchTwoListener(this, switchLedDisplaySwitch));
        //蜂鸣器开关（声音）
        ToggleButton switchSoundSwitch = (ToggleButton) findViewById(R.id.btnSetSoundSwitch);
        switchSoundSwitch.setChecked(mCurrentDeviceInfo.isSoundSwitch());
        switchSoundSwitch.setOnClickListener(new DebugSwitchThreeListener(this, switchSoundSwitch));
        Button btnManualSwitch = (Button) findViewById(R.id.btnSetManualSwitch);
        btnManualSwitch.setOnClickListener(new DebugClickListener(this));
        //风速
        Button btnFanMode = (Button) findViewById(R.id.btnAdjustFanSpeed);
        // The label is the wind level followed by a plus sign, e.g. level 2 shows "2  + ".
        btnFanMode.setText(mCurrentDeviceInfo.getWindLevel() + "  + ");
        btnFanMode.setOnClickListener(new FanModeClickListener(this, btnFanMode));

        mDebugText = (EditText) findViewById(R.id.txtDebug);
        refreshDebugInfo();
    }

    private void refreshDebugInfo() {
        // Builds a three-line dump: UID, device type, then the device's toString.
        mDebugText.setText("UID:" + mDeviceUid + "\nDeviceType: " + mCurrentDeviceInfo.getDeviceType() + "\n" + mCurrentDeviceInfo.toString());
    }

    @Override
    public void onSignalReceived(Signal signal) {
        super.onSignalReceived(signal);
        switch (signal.getCode()) {
            case 10003:
                refreshDebugInfo();
                break;
            default:
                break;
        }
    }

}
