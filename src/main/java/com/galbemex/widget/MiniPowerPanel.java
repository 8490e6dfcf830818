/*
 * Compact device control that shows one of two inflated panels, chosen and filled by
 * updatePowerState from the AirQualityData in device. The power-off panel has an air-quality
 * message and power-on button; the power-on panel has wind mode, filter life and a power-off
 * button. Clicks look up the server Device by that data's name, then toggle power, open the detail
 * screen at a section, or dismiss a filter alert dot, saving the dismissal in per-device prefs.
 * Power changes go out through the ToggleListener, and a power-off click locks the off button
 * until ResetTask, posted 3.5 s later, frees it.
 */
package com.galbemex.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.R;
import com.galbemex.device.Device;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.DevicePrefs;
import com.galbemex.device.DevicePrefsManager;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.velberia.airpurifier.activity.ActivityDeviceDetailNew;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.weather.AirLevel;
import com.xxx.framework.toast.ToastHelper;

public class MiniPowerPanel extends FrameLayout implements View.OnClickListener {

    /**
     * onClick looks the server device up by this data's name, and updatePowerState and ResetTask
     * read it, so it must be set before either runs.
     */
    AirQualityData device;
    /**
     * -1 means nothing is shown yet, so the first update skips the fade animation.
     */
    private int lastPowerState = -1;
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    private LinearLayout powerOffPanel;
    private RelativeLayout powerOnPanel;
    private TextView powerOffSummary;
    private TextView filterSummary;
    private Drawable filterAlertIcon;
    private TextView windSummary;
    private Drawable windAutoIcon;
    private Drawable windQuietIcon;
    private Drawable windStrongIcon;
    private Drawable windSpeedIcon;
    private Button powerOnButton;
    TextView powerOffButton;
    private Drawable colatoriumIcon;
    /**
     * Per-device prefs saying whether each filter alert dot may still show. Assigned only in the
     * power-on branch of updatePowerState, just before updateFilterView reads it.
     */
    private DevicePrefs preferences;
    private ImageView filterAlertPoint;
    private ToggleListener powerEventListener;
    /**
     * Created once and reused for every power-off click.
     */
    private Runnable resetTask;

    public MiniPowerPanel(Context context) {
        super(context);
        initViews();
    }

    public MiniPowerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MiniPowerPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // If the server device is missing, only a toast appears, so no button acts until the
        // device is known.
        Device device = DeviceManager.getInstance().getServerDevice(this.device.name);
        if (device == null) {
            ToastHelper.INSTANCE.makeTextFromResource(getContext(), R.string.can_found_special_device, Toast.LENGTH_SHORT).showOrCancel();
        } else {
            switch (v.getId()) {
                case R.id.btn_power_on:
                    handlePowerClick(device, true);
                    break;
                case R.id.btn_power_off:
                    handlePowerClick(device, false);
                    break;
                case R.id.wind_summary:
                    openDeviceDetail(device, 1);
                    break;
                case R.id.colatorium_summary:
                    openDeviceDetail(device, 2);
                    // openDeviceDetail has just made this device current, so reportAction below
                    // reports against it.
                    if (filterAlertPoint.getVisibility() == View.VISIBLE) {
                        filterAlertPoint.setVisibility(View.GONE);
                        // The tag, set when the dot was shown, tells which alert is being
                        // dismissed. Saving false keeps that dot hidden on later updates, and the
                        // report uses position 2 where showing used 1.
                        String tag = String.valueOf(filterAlertPoint.getTag());
                        if ("filter_alert_point_0".equals(tag)) {
                            preferences.putBoolean("filter_alert_point_0", false);
                            reportAction(4, 2);
                        } else if ("filter_alert_point_5".equals(tag)) {
                            preferences.putBoolean("filter_alert_point_5", false);
                            reportAction(5, 2);
                        }
                    }
                default:
                    break;
            }
        }
    }

    public void setPowerEventListener(ToggleListener powerEventListener) {
        this.powerEventListener = powerEventListener;
    }

    private void initViews() {
        Context context = getContext();
        bindViews(context);
        initAnimations(context);
    }

    private void bindViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.widget_mini_device_control, this, true);
        powerOffPanel = (LinearLayout) root.findViewById(R.id.power_off_panel);
        // Both panels stay hidden until the first updatePowerState shows one.
        powerOffPanel.setVisibility(GONE);
        powerOnPanel = (RelativeLayout) root.findViewById(R.id.power_on_panel);
        powerOnPanel.setVisibility(GONE);
        powerOffSummary = (TextView) powerOffPanel.findViewById(R.id.air_summary);
        powerOnButton = (Button) powerOffPanel.findViewById(R.id.btn_power_on);
        powerOnButton.setOnClickListener(this);
        filterSummary = (TextView) powerOnPanel.findViewById(R.id.colatorium_summary);
        filterSummary.setOnClickListener(this);
        windSummary = (TextView) powerOnPanel.findViewById(R.id.wind_summary);
        windSummary.setOnClickListener(this);
        powerOffButton = (TextView) powerOnPanel.findViewById(R.id.btn_power_off);
        powerOffButton.setOnClickListener(this);

        filterAlertPoint = (ImageView) ViewUtils.findView(this, R.id.filter_alert_point);
        filterAlertIcon = loadDrawable(R.drawable.filter_alert);
        colatoriumIcon = loadDrawable(R.drawable.text_drawable_colatorium);
    }

    private void initAnimations(Context context) {
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
    }

    private void updatePowerState(boolean powerOn) {
        int powerState = (powerOn) ? 1 : 0;
        // Transition from -1 to 1 shows without animating; 1 to 0 animates; 0 to 0 does not.
        boolean needAnimation = (lastPowerState != -1 && powerState != lastPowerState);
        lastPowerState = powerState;
        if (powerOn) {
            if (needAnimation) {
                // The same two Animation objects serve both directions, so the 500 ms offset left
                // by a power-off change must be reset to 0 here.
                fadeOutAnimation.setStartOffset(0);
                fadeInAnimation.setStartOffset(0);
                powerOffPanel.startAnimation(fadeOutAnimation);
                powerOnPanel.startAnimation(fadeInAnimation);
            }
            powerOffPanel.setVisibility(GONE);
            powerOnPanel.setVisibility(VISIBLE);

            // maxValue picks the mode: 0 auto, 1 quiet, 2 strong. Otherwise color 0 gives the
            // unknown-mode text, and any other color shows the speed gear from rank.
            int softSpeed = device.color;
            int rank = device.maxValue;
            if (rank != 0) {
                if (rank == 1) {
                    windSummary.setText("静音模式");
                    // Icons are loaded on first use and cached in their fields.
                    if (windQuietIcon == null) {
                        windQuietIcon = loadDrawable(R.drawable.text_drawable_wind_quiet);
                    }
                    windSummary.setCompoundDrawables(windQuietIcon, null, null, null);
                } else if (rank == 2) {
                    windSummary.setText("强风模式");
                    if (windStrongIcon == null) {
                        windStrongIcon = loadDrawable(R.drawable.text_drawable_wind_strong);
                    }
                    windSummary.setCompoundDrawables(windStrongIcon, null, null, null);
                } else if (softSpeed == 0) {
                    windSummary.setText("未知模式");
                    if (windAutoIcon == null) {
                        windAutoIcon = loadDrawable(R.drawable.text_drawable_wind_auto);
                    }
                    windSummary.setCompoundDrawables(windAutoIcon, null, null, null);
                } else {
                    // Gears 1 to 5 map to string resources; any other rank keeps the previous text
                    // but still sets the speed icon.
                    rank = device.rank;
                    if (rank == 1) {
                        windSummary.setText(getResources().getString(R.string.list_page_windspeed_one));
                    } else if (rank == 2) {
                        windSummary.setText(getResources().getString(R.string.list_page_windspeed_two));
                    } else if (rank == 3) {
                        windSummary.setText(getResources().getString(R.string.list_page_windspeed_three));
                    } else if (rank == 4) {
                        windSummary.setText(getResources().getString(R.string.list_page_windspeed_four));
                    } else if (rank == 5) {
                        windSummary.setText(getResources().getString(R.string.list_page_windspeed_five));
                    }
                    if (windSpeedIcon == null) {
                        windSpeedIcon = loadDrawable(R.drawable.list_page_wind_speed);
                    }
                    windSummary.setCompoundDrawables(windSpeedIcon, null, null, null);
                }
            } else {
                windSummary.setText("自动模式");
                if (windAutoIcon == null) {
                    windAutoIcon = loadDrawable(R.drawable.text_drawable_wind_auto);
                }
                windSummary.setCompoundDrawables(windAutoIcon, null, null, null);
            }
            // minValue is taken as the remaining filter percentage. The filter dots are kept in the
            // prefs of the MAC that name holds, the key onClick looks the device up by.
            int state = device.minValue;
            // preferences gets its first value here, so the filter dot and its dismissal in
            // onClick work only after a powered-on update.
            preferences = DevicePrefsManager.getPrefs(device.name);
            updateFilterView(filterSummary, state);
        } else {
            if (needAnimation) {
                // Power-off fades start 500 ms late and swap roles: the off panel fades in and the
                // on panel fades out.
                fadeOutAnimation.setStartOffset(500);
                fadeInAnimation.setStartOffset(500);
                powerOffPanel.startAnimation(fadeInAnimation);
                powerOnPanel.startAnimation(fadeOutAnimation);
            }
            powerOffPanel.setVisibility(VISIBLE);
            powerOnPanel.setVisibility(GONE);
            String airSummary = "";
            String buttonText = "一键开机";
            AirLevel airStatus = device.level;
            // Any level not listed leaves an empty summary and the default button text.
            switch (airStatus) {
                case NONE:
                    airSummary = "开启净化器检测室内空气质量";
                    break;
                case GREAT:
                    airSummary = "室外空气优，室内呢？立即开机检测";
                    break;
                case GOOD:
                case MILD:
                case MODERATE:
                case SEVERE:
                case SERIOUS:
                    // For these levels the count comes from description via parseFilterPercent;
                    // 250 gives 10.
                    airSummary = String.format("呼吸这样的空气，相当于每天多吸%1$d根烟", parseFilterPercent(device.description));
                    buttonText = "立即净化";
                default:
                    break;
            }
            powerOffSummary.setText(airSummary);
            powerOnButton.setText(buttonText);
        }
    }

    private void updateFilterView(TextView view, int percent) {
        // Three bands: 0 or less is expired, 1 to 5 is low, and above 5 is normal; the first two
        // use the alert colour and icon.
        if (percent <= 0) {
            view.setText("滤网已失效");
            view.setTextColor(getResources().getColor(R.color.text_filter_alert));
            view.setCompoundDrawables(filterAlertIcon, null, null, null);
            if (preferences.getBoolean("filter_alert_point_0", true)) {
                // Showing, tagging and reporting happen only when the dot turns visible, so
                // repeated updates in one band report once.
                if (filterAlertPoint.getVisibility() != View.VISIBLE) {
                    filterAlertPoint.setVisibility(VISIBLE);
                    filterAlertPoint.setTag("filter_alert_point_0");
                    reportAction(4, 1);
                }
            } else {
                // After a dismissal the pref is false, so the dot stays hidden for this band.
                filterAlertPoint.setVisibility(View.GONE);
            }
        } else if (percent <= 5) {
            view.setText("滤网剩余" + percent + "%");
            view.setTextColor(getResources().getColor(R.color.text_filter_alert));
            view.setCompoundDrawables(filterAlertIcon, null, null, null);
            if (preferences.getBoolean("filter_alert_point_5", true)) {
                if (filterAlertPoint.getVisibility() != View.VISIBLE) {
                    filterAlertPoint.setVisibility(VISIBLE);
                    filterAlertPoint.setTag("filter_alert_point_5");
                    reportAction(5, 1);
                }
            } else {
                filterAlertPoint.setVisibility(View.GONE);
            }
        } else {
            view.setText("滤网剩余" + percent + "%");
            view.setTextColor(getResources().getColor(R.color.color_white));
            view.setCompoundDrawables(colatoriumIcon, null, null, null);
            filterAlertPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 4·days/100 in integer math, at least 1: 250 gives 10, 20 gives 0 and so 1. Null or
     * non-numeric text also gives 1.
     */
    private int parseFilterPercent(String filterDays) {
        int days = 1;
        try {
            days = Integer.parseInt(filterDays);
            int percent = 4 * days / 100;
            days = (percent <= 0) ? 1 : percent;
        } catch (Exception e) {
            // ignore
        }
        return days;
    }

    private void handlePowerClick(Device device, boolean powerOn) {
        if (device == null) {
            return;
        }
        // Nothing happens before the panel has data.
        if (this.device != null) {
            // Status 2 only sends a power-on notice, whichever button was pressed, and sets no
            // power state.
            if (this.device.status == 2) {
                notifyPowerChanged(true);
            } else if (!device.isLocal() || !device.hasPassword() || device.isPasswordVerified()) {
                device.setPowerState(powerOn ? 1 : 0);
                setWaitStateAndUpdateUI(powerOn);
                notifyPowerChanged(powerOn);
            } else {
                DeviceManager.setCurrentDevice(device);
                openAddDevice();
            }
        }
    }

    private void setWaitStateAndUpdateUI(boolean powerOn) {
        // Power-on switches panels at once. Power-off keeps the on panel and disables its off
        // button until ResetTask re-enables it 3.5 s later.
        if (powerOn) {
            updatePowerState(true);
        } else {
            powerOffButton.setEnabled(false);
            if (resetTask == null) {
                resetTask = new ResetTask(this);
            }
            postDelayed(resetTask, 3500);
        }
    }

    private void notifyPowerChanged(boolean powerOn) {
        if (powerEventListener != null) {
            powerEventListener.onPowerChanged(powerOn);
        }
    }

    /**
     * Called from ResetTask; passes false to onModeChanged.
     */
    final void notifyReset() {
        if (powerEventListener != null) {
            powerEventListener.onModeChanged(false);
        }
    }

    private void openDeviceDetail(Device device, int scrollTo) {
        // Made current before the activity starts; scroll_to carries 1 for the wind summary and 2
        // for the filter summary, as onClick passes them.
        DeviceManager.setCurrentDevice(device);
        Context context = getContext();
        Intent intent = new Intent(context, ActivityDeviceDetailNew.class);
        intent.putExtra("scroll_to", scrollTo);
        context.startActivity(intent);
    }

    private Drawable loadDrawable(int resId) {
        // Setting bounds to the intrinsic size lets setCompoundDrawables show the icon, since that
        // method draws only within bounds already set.
        Drawable icon = getResources().getDrawable(resId);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        return icon;
    }

    private void openAddDevice() {
        Intent intent = new Intent(getContext(), ActivityAddDevice.class);
        intent.putExtra("AddDeviceUnAuth", true);
        intent.putExtra("setPasswd", true);
        getContext().startActivity(intent);
    }

    private void reportAction(int actionType, int position) {
        // Reports nothing when no device is current; the other arguments are fixed except the
        // device id, product type and filter life days.
        Device dev = DeviceManager.getCurrentDevice();
        if (dev != null) {
            LbapReporter.report(-1, actionType, position, -1, dev.getDeviceId(), 0, String.valueOf(dev.getProductType()), AppPrefs.getInstance().getFilterLifeDays());
        }
    }

    /**
     * Runs on the UI thread through postDelayed, 3.5 s after a power-off click.
     */
    static class ResetTask implements Runnable {
        final MiniPowerPanel panel;

        ResetTask(MiniPowerPanel panel) {
            this.panel = panel;
        }

        @Override
        public void run() {
            panel.powerOffButton.setEnabled(true);
            // Besides re-enabling the button, it notifies the listener only when the device status
            // is not 0.
            if (panel.device.status != 0) {
                panel.notifyReset();
            }
        }
    }
}
