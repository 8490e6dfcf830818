/*
 * Drives the fan-speed card of a device screen in one of two layouts: three mode buttons when the
 * device type is 0, otherwise four buttons plus a five-step seek bar for manual speed. onClick
 * sends a tap to one of two switch methods. Each one debounces, vibrates, starts a ripple on the
 * tapped button and sends the mode to parent.device. updateView later redraws the buttons from the
 * mode the device reports, by way of a SpeedModeHandler message, and that redraw stops the ripple.
 * currentMode, currentRipple and lastSwitchTime are shared by both layouts.
 */
package com.velberia.airpurifier.adapter;

import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.view.RippleBackground;
import com.velberia.airpurifier.view.SeekBarTextLayout;
import com.velberia.airpurifier.weather.AirQualityUtils;
import com.xxx.framework.util.Logger;

class SpeedModeCard extends BaseCard implements View.OnClickListener {
    /**
     * Message codes: 1 stops the ripple, 2 redraws the three-button layout and 3 redraws the
     * four-button layout. Each sender first removes pending messages of its own code, so at most
     * one of each waits.
     */
    private Handler handler = new SpeedModeHandler(this);
    /**
     * Holds the last mode read from the device. It is -1 until the first redraw, so before that
     * any tapped mode counts as a change and is sent.
     */
    int currentMode = -1;
    /**
     * These are the three-button layout's views. The plus-prefixed views below belong to the
     * four-button layout, which is shown for device types other than 0.
     */
    ImageView autoImage, galeImage, muteImage;
    TextView modeText1, modeText2, modeText3;
    ImageView plusAutoImage, plusGaleImage, plusMuteImage, plusManualImage;
    TextView plusModeText1, plusModeText2, plusModeText3, plusModeText4;
    RippleBackground autoRipple, galeRipple, muteRipple, plusAutoRipple, plusGaleRipple, plusMuteRipple, plusManualRipple;
    private Vibrator vibrator;
    /**
     * Time of the last accepted tap, shared by both switch methods. It starts at 0, so the first
     * tap always passes the 300 ms check.
     */
    private long lastSwitchTime;
    /**
     * Ripple started by the last accepted switch, from either layout, and null until a switch
     * runs. It is stopped by the next tap, by handler message 1 and by each redraw.
     */
    RippleBackground currentRipple;
    RelativeLayout speedModeLayout;
    RelativeLayout seekBarLayout;
    LinearLayout normalModeLayout;
    LinearLayout plusModeLayout;
    /**
     * The manual-speed bar and its labels sit inside seekBarLayout. That layout is made visible
     * only by the four-button redraw when the mode is 3.
     */
    SeekBar speedSeekBar;
    SeekBarTextLayout seekBarText;
    /**
     * Adapter that owns the card. It supplies the device, the context and the PM2.5 values used in
     * click reports.
     */
    final DeviceCardAdapter parent;

    public SpeedModeCard(DeviceCardAdapter cadapter, int iType, int iPriority) {
        super(cadapter, iType, iPriority);
        this.parent = cadapter;
        // Both switch methods use this for a 20 ms buzz on each accepted tap.
        vibrator = (Vibrator) cadapter.context.getSystemService(Service.VIBRATOR_SERVICE);
        modeText1 = (TextView) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_text1);
        modeText2 = (TextView) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_text2);
        modeText3 = (TextView) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_text3);
        plusModeText1 = (TextView) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_text1_of_plus);
        plusModeText2 = (TextView) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_text2_of_plus);
        plusModeText3 = (TextView) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_text3_of_plus);
        plusModeText4 = (TextView) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_text4_of_plus);
        speedModeLayout = (RelativeLayout) DeviceCardAdapter.findCardView(this, R.id.speed_mode_layout);
        seekBarLayout = (RelativeLayout) DeviceCardAdapter.findCardView(this, R.id.card_speed_seekbar);
        normalModeLayout = (LinearLayout) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_lyt);
        plusModeLayout = (LinearLayout) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_of_plus_lyt);

        // The three-button images here and the four-button images below all route to onClick,
        // which tells them apart by view id.
        autoImage = (ImageView) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_image1);
        autoImage.setOnClickListener(this);
        galeImage = (ImageView) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_image2);
        galeImage.setOnClickListener(this);
        muteImage = (ImageView) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_image3);
        muteImage.setOnClickListener(this);

        autoRipple = (RippleBackground) DeviceCardAdapter.findCardView(this, R.id.ripple1);
        galeRipple = (RippleBackground) DeviceCardAdapter.findCardView(this, R.id.ripple2);
        muteRipple = (RippleBackground) DeviceCardAdapter.findCardView(this, R.id.ripple3);

        plusAutoImage = (ImageView) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_image1_of_plus);
        plusAutoImage.setOnClickListener(this);
        plusGaleImage = (ImageView) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_image2_of_plus);
        plusGaleImage.setOnClickListener(this);
        plusMuteImage = (ImageView) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_image3_of_plus);
        plusMuteImage.setOnClickListener(this);
        plusManualImage = (ImageView) DeviceCardAdapter.findCardView(this, R.id.card_speed_mode_image4_of_plus);
        plusManualImage.setOnClickListener(this);

        plusAutoRipple = (RippleBackground) DeviceCardAdapter.findCardView(this, R.id.ripple1_plus);
        plusGaleRipple = (RippleBackground) DeviceCardAdapter.findCardView(this, R.id.ripple2_plus);
        plusMuteRipple = (RippleBackground) DeviceCardAdapter.findCardView(this, R.id.ripple3_plus);
        plusManualRipple = (RippleBackground) DeviceCardAdapter.findCardView(this, R.id.ripple4_plus);
        // speedSeekBar gets its range and its SeekBarListener only in updateSeekBar, which runs
        // when the device reports mode 3.
        speedSeekBar = (SeekBar) DeviceCardAdapter.findCardView(this, R.id.dev_seekbar);
        seekBarText = (SeekBarTextLayout) DeviceCardAdapter.findCardView(this, R.id.dev_seekbar_text);
        // One label for each wind level from 1 to 5, the levels SeekBarListener sends.
        String[] seekbarText = new String[]{
                "1", "2", "3", "4", "5"
        };
        seekBarText.addTexts(seekbarText);
    }

    /**
     * Card type and priority are both 2, and onClick passes priority() into each click report.
     */
    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int priority() {
        return 2;
    }

    // Speed modes: 0 = auto, 1 = mute, 2 = gale, 3 = manual
    private void switchSpeedMode(int speedMode) {
        // ignore taps that follow each other within 300 ms
        if (System.currentTimeMillis() - lastSwitchTime < 300) {
            Logger.debug(getClass(), "change speed mode too fast");
            return;
        }
        // The stamp is taken before the password check, so a tap that opens the add-device screen
        // also blocks taps for the next 300 ms.
        lastSwitchTime = System.currentTimeMillis();
        vibrator.cancel();
        vibrator.vibrate(20);

        // A local, connected device whose password is not yet verified gets the add-device screen
        // instead of a mode change. Nothing is sent and the ripple is left as it is.
        if (parent.device.isLocalDevice() && parent.device.isConnected() && !parent.device.isPasswordVerified()) {
            parent.openAddDevice();
        } else {
            // Stopping the previous ripple first keeps at most one button animating. A tap on the
            // mode already shown only stops the animation and sends nothing.
            if (currentRipple != null) {
                currentRipple.stopRippleAnimation();
            }
            // Dropping the stop queued by an earlier tap keeps it from cutting short the ripple
            // this tap starts.
            handler.removeMessages(1);
            // Example: with currentMode 0, a tap on the four-button gale image starts
            // plusGaleRipple, sends mode 2 and queues a stop for 3000 ms. A redraw that arrives
            // first stops the ripple sooner.
            if (currentMode != speedMode) {
                switch (speedMode) {
                    case 0:
                        plusAutoRipple.startRippleAnimation();
                        currentRipple = plusAutoRipple;
                        break;
                    case 2:
                        plusGaleRipple.startRippleAnimation();
                        currentRipple = plusGaleRipple;
                        break;
                    case 1:
                        plusMuteRipple.startRippleAnimation();
                        currentRipple = plusMuteRipple;
                        break;
                    case 3:
                        plusManualRipple.startRippleAnimation();
                        currentRipple = plusManualRipple;
                        break;
                    // An unknown mode returns before anything is sent or queued, which leaves the
                    // ripple stopped.
                    default:
                        Logger.error(getClass(), "错误的风速模式！");
                        return;
                }
                // currentMode is not changed here. It follows the device only when a redraw reads
                // getSpeedMode.
                parent.device.setSpeedMode(speedMode);
                // stop the ripple after 3 s
                Message msg = handler.obtainMessage(1);
                handler.sendMessageDelayed(msg, 3000);
            }
        }
    }

    /**
     * Serves the three-button layout: onClick calls it for card_speed_mode_image1 to image3. The
     * debounce, vibration, password check and 3000 ms ripple stop work the same way as in
     * switchSpeedMode, but the ripples it starts are the three-button ones.
     */
    private void switchPlusSpeedMode(int speedMode) {
        if (System.currentTimeMillis() - lastSwitchTime < 300) {
            Logger.debug(getClass(), "change speed mode too fast");
            return;
        }
        lastSwitchTime = System.currentTimeMillis();
        vibrator.cancel();
        vibrator.vibrate(20);

        if (parent.device.isLocalDevice() && parent.device.isConnected() && !parent.device.isPasswordVerified()) {
            parent.openAddDevice();
        } else {
            if (currentRipple != null) {
                currentRipple.stopRippleAnimation();
            }
            handler.removeMessages(1);
            if (currentMode != speedMode) {
                // Mode 3 has no case here. Like any unknown value, it hits the default and returns
                // without sending anything.
                switch (speedMode) {
                    case 0:
                        autoRipple.startRippleAnimation();
                        currentRipple = autoRipple;
                        break;
                    case 2:
                        galeRipple.startRippleAnimation();
                        currentRipple = galeRipple;
                        break;
                    case 1:
                        muteRipple.startRippleAnimation();
                        currentRipple = muteRipple;
                        break;
                    default:
                        Logger.error(getClass(), "错误的风速模式！");
                        return;
                }
                parent.device.setSpeedMode(speedMode);
                Message msg = handler.obtainMessage(1);
                handler.sendMessageDelayed(msg, 3000);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Both layouts report the same event codes: 21 auto, 22 mute, 23 gale, 24 manual, together
        // with the parent's PM2.5 readings and level. A report is sent even when the switch was
        // debounced, blocked by the password check or left the mode unchanged.
        switch (v.getId()) {
            // Images with the plain ids belong to the three-button layout and go to
            // switchPlusSpeedMode.
            case R.id.card_speed_mode_image1:
                switchPlusSpeedMode(0);
                LbapReporter.reportCardsClick(2, priority(), 21
                        , parent.currentPm25, parent.weatherPm25, parent.pm25Level, parent.getDeviceId());
                break;
            case R.id.card_speed_mode_image2:
                switchPlusSpeedMode(2);
                LbapReporter.reportCardsClick(2, priority(), 23
                        , parent.currentPm25, parent.weatherPm25, parent.pm25Level, parent.getDeviceId());
                break;
            case R.id.card_speed_mode_image3:
                switchPlusSpeedMode(1);
                LbapReporter.reportCardsClick(2, priority(), 22
                        , parent.currentPm25, parent.weatherPm25, parent.pm25Level, parent.getDeviceId());
                break;
            // Images with the _of_plus ids belong to the four-button layout and go to
            // switchSpeedMode, including manual mode 3.
            case R.id.card_speed_mode_image1_of_plus:
                switchSpeedMode(0);
                LbapReporter.reportCardsClick(2, priority(), 21
                        , parent.currentPm25, parent.weatherPm25, parent.pm25Level, parent.getDeviceId());
                break;
            case R.id.card_speed_mode_image2_of_plus:
                switchSpeedMode(2);
                LbapReporter.reportCardsClick(2, priority(), 23
                        , parent.currentPm25, parent.weatherPm25, parent.pm25Level, parent.getDeviceId());
                break;
            case R.id.card_speed_mode_image3_of_plus:
                switchSpeedMode(1);
                LbapReporter.reportCardsClick(2, priority(), 22
                        , parent.currentPm25, parent.weatherPm25, parent.pm25Level, parent.getDeviceId());
                break;
            case R.id.card_speed_mode_image4_of_plus:
                switchSpeedMode(3);
                LbapReporter.reportCardsClick(2, priority(), 24
                        , parent.currentPm25, parent.weatherPm25, parent.pm25Level, parent.getDeviceId());
                break;
            default:
                break;
        }
    }

    public void updateView() {
        // pm25Level is stored on the parent here so the next click reports carry it. It is the
        // index of the level that AirQualityUtils derives from device reading 3.
        parent.pm25Level = AirQualityUtils.levelFromString(parent.device.getReadingText(3)).getIndex();
        // Only power state 1 is handled. Any other state leaves both layouts as they were.
        if (parent.device.getPowerState() == 1) {
            // Device type 0 uses the three-button layout and hides the seek bar. Any other type
            // uses the four-button layout, whose redraw decides the seek bar's visibility by mode.
            if (parent.device.getDeviceType() == 0) {
                normalModeLayout.setVisibility(View.VISIBLE);
                plusModeLayout.setVisibility(View.GONE);
                // This only queues message 2, so the buttons are redrawn after this method
                // returns, when the handler runs it.
                scheduleStatusUpdate();
                seekBarLayout.setVisibility(View.GONE);
            } else {
                normalModeLayout.setVisibility(View.GONE);
                plusModeLayout.setVisibility(View.VISIBLE);
                scheduleDeviceRefresh();
            }
        }
    }

    private void scheduleStatusUpdate() {
        handler.removeMessages(2);
        // wait for a running ripple before refreshing
        boolean isrunning = currentRipple != null && currentRipple.isRippleAnimationRunning();
        // Example: a tap 0.5 s ago leaves its ripple running, so the redraw is queued for 1000 ms.
        // With no ripple, or a stopped one, it is queued with no delay.
        handler.sendEmptyMessageDelayed(2, isrunning ? 1000 : 0);
    }

    /**
     * Reads the device's mode into currentMode, marks the matching image as selected and colours
     * its label with card_filter_normal, the others grey. Last, it stops any ripple, which ends a
     * tap's animation once the reported state is drawn.
     */
    final void updateSpeedModeButtons() {
        currentMode = parent.device.getSpeedMode();
        if (currentMode == 0) {
            autoImage.setImageResource(R.drawable.card_auto_btn_sel);
            galeImage.setImageResource(R.drawable.card_gale_btn_nor);
            muteImage.setImageResource(R.drawable.card_mute_btn_nor);

            modeText1.setTextColor(parent.context.getResources().getColor(R.color.card_filter_normal));
            modeText2.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
            modeText3.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
        } else if (currentMode == 1) {
            autoImage.setImageResource(R.drawable.card_auto_btn_nor);
            galeImage.setImageResource(R.drawable.card_gale_btn_nor);
            muteImage.setImageResource(R.drawable.card_mute_btn_sel);

            modeText1.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
            modeText2.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
            modeText3.setTextColor(parent.context.getResources().getColor(R.color.card_filter_normal));
        } else if (currentMode == 2) {
            autoImage.setImageResource(R.drawable.card_auto_btn_nor);
            galeImage.setImageResource(R.drawable.card_gale_btn_sel);
            muteImage.setImageResource(R.drawable.card_mute_btn_nor);

            modeText1.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
            modeText2.setTextColor(parent.context.getResources().getColor(R.color.card_filter_normal));
            modeText3.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
        } else {
            autoImage.setImageResource(R.drawable.card_auto_btn_nor);
            galeImage.setImageResource(R.drawable.card_gale_btn_nor);
            muteImage.setImageResource(R.drawable.card_mute_btn_nor);
        }

        if (currentRipple != null) {
            currentRipple.stopRippleAnimation();
        }
    }

    /**
     * Uses the same delay rule as scheduleStatusUpdate, applied to message 3 and the four-button
     * redraw.
     */
    private void scheduleDeviceRefresh() {
        handler.removeMessages(3);
        boolean isrunning = currentRipple != null && currentRipple.isRippleAnimationRunning();
        handler.sendEmptyMessageDelayed(3, isrunning ? 1000 : 0);
    }

    /**
     * Four-button counterpart of updateSpeedModeButtons. It also shows the seek bar only for mode
     * 3 and then syncs the bar to the device's wind level. A mode outside 0 to 3 changes no image,
     * label or seek-bar visibility, but the ripple is still stopped.
     */
    final void refreshDeviceStatus() {
        currentMode = parent.device.getSpeedMode();
        Logger.info(getClass(), "refreshDeviceStatus PLCDevice : " + currentMode);
        if (currentMode == 0) {
            plusAutoImage.setImageResource(R.drawable.card_auto_btn_sel);
            plusGaleImage.setImageResource(R.drawable.card_gale_btn_nor);
            plusMuteImage.setImageResource(R.drawable.card_mute_btn_nor);
            plusManualImage.setImageResource(R.drawable.card_manual_nor);
            seekBarLayout.setVisibility(View.GONE);

            plusModeText1.setTextColor(parent.context.getResources().getColor(R.color.card_filter_normal));
            plusModeText2.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
            plusModeText3.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
            plusModeText4.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
        } else if (currentMode == 2) {
            plusAutoImage.setImageResource(R.drawable.card_auto_btn_nor);
            plusGaleImage.setImageResource(R.drawable.card_gale_btn_sel);
            plusMuteImage.setImageResource(R.drawable.card_mute_btn_nor);
            plusManualImage.setImageResource(R.drawable.card_manual_nor);
            seekBarLayout.setVisibility(View.GONE);

            plusModeText1.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
            plusModeText2.setTextColor(parent.context.getResources().getColor(R.color.card_filter_normal));
            plusModeText3.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
            plusModeText4.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
        } else if (currentMode == 1) {
            plusAutoImage.setImageResource(R.drawable.card_auto_btn_nor);
            plusGaleImage.setImageResource(R.drawable.card_gale_btn_nor);
            plusMuteImage.setImageResource(R.drawable.card_mute_btn_sel);
            plusManualImage.setImageResource(R.drawable.card_manual_nor);
            seekBarLayout.setVisibility(View.GONE);

            plusModeText1.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
            plusModeText2.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
            plusModeText3.setTextColor(parent.context.getResources().getColor(R.color.card_filter_normal));
            plusModeText4.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
        } else if (currentMode == 3) {
            plusAutoImage.setImageResource(R.drawable.card_auto_btn_nor);
            plusGaleImage.setImageResource(R.drawable.card_gale_btn_nor);
            plusMuteImage.setImageResource(R.drawable.card_mute_btn_nor);
            plusManualImage.setImageResource(R.drawable.card_manual_sel);
            seekBarLayout.setVisibility(View.VISIBLE);

            plusModeText1.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
            plusModeText2.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
            plusModeText3.setTextColor(parent.context.getResources().getColor(R.color.color_device_grey));
            plusModeText4.setTextColor(parent.context.getResources().getColor(R.color.card_filter_normal));

            // Runs after the seek bar is made visible, so the bar's position matches the level the
            // device reports.
            updateSeekBar();
        }

        if (currentRipple != null) {
            currentRipple.stopRippleAnimation();
        }
    }

    // Maps the manual level 1..5 onto the seek bar positions 0, 25, 50, 75, 99
    private void updateSeekBar() {
        // Max 99 is the top snap position. SeekBarListener uses the same five positions, with cut
        // points between them.
        speedSeekBar.setMax(99);
        // A wind level outside 1 to 5 keeps the bar where it was.
        int value = parent.device.getWindLevel();
        if (1 == value) {
            speedSeekBar.setProgress(0);
        } else if (2 == value) {
            speedSeekBar.setProgress(25);
        } else if (3 == value) {
            speedSeekBar.setProgress(50);
        } else if (4 == value) {
            speedSeekBar.setProgress(75);
        } else if (5 == value) {
            speedSeekBar.setProgress(99);
        }
        // A new listener is attached on every call. It sends a level only when a drag ends, so
        // these setProgress calls send nothing to the device.
        speedSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    }
}
