/*
 * Fills and animates the header's two control panels for a DeviceHeadLayout, reading its device,
 * pm25, maxHeight and controlHeight fields directly. refreshStatus rebuilds the content: a
 * powered-on device gets the power-on panel with wind and filter summaries, and otherwise the
 * power-off panel gets an air-quality prompt and a button label. onScroll fades the two panels by
 * how much of the header is still visible. Clicks on the four wired views become performAction and
 * reportClick calls on the layout, and the power buttons choose their action from their current
 * label. Filter alert dots stay shown per device until dismissed, and the dismissal is stored in
 * per-MAC prefs.
 */
package com.velberia.airpurifier.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.base.log.Logger;
import com.galbemex.R;
import com.galbemex.device.Device;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.DevicePrefsManager;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.weather.AirQualityUtils;

class DeviceHeadControls implements View.OnClickListener {

    /**
     * The four wind icons are loaded on first use in refreshContent, with bounds set, and then
     * reused.
     */
    private Drawable windStrongIcon;

    private Drawable windAutoIcon;

    private Drawable windQuietIcon;

    private Drawable windSpeedIcon;

    /**
     * A pending callback on the layout; refreshStatus removes it and clears the field before
     * refreshing.
     */
    private Runnable statusRunnable;

    final DeviceHeadLayout deviceHeadLayout;

    private View powerOffLayout;

    private TextView powerOffSummary;

    private TextView powerOffButton;

    private View powerOnLayout;

    private TextView filterSummary;

    private ImageView filterAlertPoint;

    private TextView windSummary;

    private TextView powerOnButton;

    /**
     * filterAlertIcon and colatoriumIcon are loaded in the constructor; updateFilterSummary shows
     * the first at 5% or less and the second above 5%.
     */
    private Drawable filterAlertIcon;

    private Drawable colatoriumIcon;

    // Fades the power-off panel in near the top and the power-on panel around the control height.
    public void onScroll(int y) {
        // Records whether the power-off panel is shown, which rules out the power-on panel below.
        boolean off = false;
        // The number of header pixels still visible after scrolling by y.
        float on = this.deviceHeadLayout.maxHeight - ((float) y);
        FrameLayout.LayoutParams params;
        // With 70dp = 210px and maxHeight 900, y = 750 gives on = 150, so the power-off panel
        // shows at alpha 1 - 150/210 ≈ 0.29 and grows more opaque as the header shrinks.
        if (on <= ((float) this.deviceHeadLayout.dp2px(70))) {
            off = true;
            this.powerOffLayout.setVisibility(View.VISIBLE);
            float alpha = 1.0f - (on / ((float) this.deviceHeadLayout.dp2px(70)));
            params = (FrameLayout.LayoutParams) this.powerOffLayout.getLayoutParams();
            // Places the panel so its bottom edge sits 70dp above maxHeight.
            params.topMargin = (this.deviceHeadLayout.maxHeight - this.deviceHeadLayout.dp2px(70)) - this.powerOffLayout.getMeasuredHeight();
            this.powerOffLayout.setAlpha(alpha);
        } else {
            this.powerOffLayout.setVisibility(View.INVISIBLE);
        }
        // Only when the power-off panel is hidden, the device is absent or has power state 1, and
        // at most 30dp above controlHeight is visible.
        if (!off && ((this.deviceHeadLayout.device == null || this.deviceHeadLayout.device.getPowerState() == 1) && on <= (this.deviceHeadLayout.controlHeight + ((float) this.deviceHeadLayout.dp2px(30))))) {
            // Below controlHeight the panel fades in above 70dp: with controlHeight 600px and 70dp
            // = 210px, on = 405 gives alpha 195/390 = 0.5.
            if (on <= ((float) this.deviceHeadLayout.controlHeight)) {
                this.powerOnLayout.setVisibility(View.VISIBLE);
                this.powerOnLayout.setAlpha((on - ((float) this.deviceHeadLayout.dp2px(70))) / ((float) (this.deviceHeadLayout.controlHeight - this.deviceHeadLayout.dp2px(70))));
            } else if ((1.0f - ((on - ((float) this.deviceHeadLayout.controlHeight)) / ((float) this.deviceHeadLayout.dp2px(30)))) == 0.0f) {
                this.powerOnLayout.setVisibility(View.INVISIBLE);
            } else {
                this.powerOnLayout.setVisibility(View.VISIBLE);
                this.powerOnLayout.setAlpha(1.0f - ((on - ((float) this.deviceHeadLayout.controlHeight)) / ((float) this.deviceHeadLayout.dp2px(30))));
            }
        } else {
            this.powerOnLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cancels any pending statusRunnable and re-enables the power-off button even without a
     * device; a null device is only logged, and the panels keep their current content.
     */
    public void refreshStatus() {
        if (this.deviceHeadLayout.device == null) {
            Logger.d(DeviceHeadLayout.TAG, "refreshStatus mDevice == null");
        }
        if (this.statusRunnable != null) {
            this.deviceHeadLayout.removeCallbacks(this.statusRunnable);
            this.statusRunnable = null;
        }
        this.powerOffButton.setEnabled(true);
        if (this.deviceHeadLayout.device != null) {
            refreshContent();
        }
    }

    /**
     * Only picks the dot's colour; updateFilterSummary and onClick decide its visibility.
     */
    public void updateAlertPoint(boolean isYellow) {
        if (isYellow) {
            this.filterAlertPoint.setImageResource(R.drawable.filter_alert_point_yellow);
        } else {
            this.filterAlertPoint.setImageResource(R.drawable.filter_alert_point_red);
        }
    }

    /**
     * Toggles all four listened-to controls together.
     */
    public void setButtonsClickable(boolean clickable) {
        this.powerOffButton.setClickable(clickable);
        this.powerOnButton.setClickable(clickable);
        this.windSummary.setClickable(clickable);
        this.filterSummary.setClickable(clickable);
    }

    /**
     * Each view given this listener has a matching case in onClick; the power-on panel starts
     * invisible until refreshContent or onScroll shows it.
     */
    DeviceHeadControls(DeviceHeadLayout layout, View view) {
        this.deviceHeadLayout = layout;
        this.powerOffLayout = ViewUtils.findView(view, R.id.device_head_control_power_off_layout);
        this.powerOffSummary = (TextView) ViewUtils.findView(view, R.id.device_head_control_power_off_summary);
        this.powerOffButton = (TextView) ViewUtils.findView(view, R.id.device_head_control_power_off_button);
        this.powerOffButton.setOnClickListener(this);
        this.powerOnLayout = ViewUtils.findView(view, R.id.device_head_control_power_on_layout);
        this.filterSummary = (TextView) ViewUtils.findView(view, R.id.device_head_control_power_on_filter_summary);
        this.filterSummary.setOnClickListener(this);
        this.filterAlertPoint = (ImageView) ViewUtils.findView(view, R.id.device_head_control_power_on_filter_alert_point);
        this.windSummary = (TextView) ViewUtils.findView(view, R.id.device_head_control_power_on_wind_summary);
        this.windSummary.setOnClickListener(this);
        this.powerOnButton = (TextView) ViewUtils.findView(view, R.id.device_head_control_power_on_button);
        this.powerOnButton.setOnClickListener(this);

        this.filterAlertIcon = loadDrawableWithBounds(R.drawable.filter_alert);
        this.colatoriumIcon = loadDrawableWithBounds(R.drawable.text_drawable_colatorium);
        this.powerOnLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Requires a non-null device, which refreshStatus checks first.
     */
    private void refreshContent() {
        String status;
        int windSpeed;
        String buttonText;
        // Power state 1 counts as powered on, as in DeviceHeadShowPanel.refreshPowerState.
        if (this.deviceHeadLayout.device.getPowerState() == 1) {
            this.powerOffLayout.setVisibility(View.GONE);
            this.powerOnLayout.setVisibility(View.VISIBLE);
            int deviceType = this.deviceHeadLayout.device.getDeviceType();
            // Speed modes 0, 1 and 2 map to the auto, quiet and strong text and icons; any other
            // mode falls back by device type.
            windSpeed = this.deviceHeadLayout.device.getSpeedMode();
            if (windSpeed == 0) {
                this.windSummary.setText("自动模式");
                if (this.windAutoIcon == null) {
                    this.windAutoIcon = loadDrawableWithBounds(R.drawable.text_drawable_wind_auto);
                }
                this.windSummary.setCompoundDrawables(this.windAutoIcon, null, null, null);
            } else if (windSpeed == 1) {
                this.windSummary.setText("静音模式");
                if (this.windQuietIcon == null) {
                    this.windQuietIcon = loadDrawableWithBounds(R.drawable.text_drawable_wind_quiet);
                }
                this.windSummary.setCompoundDrawables(this.windQuietIcon, null, null, null);
            } else if (windSpeed == 2) {
                this.windSummary.setText("强风模式");
                if (this.windStrongIcon == null) {
                    this.windStrongIcon = loadDrawableWithBounds(R.drawable.text_drawable_wind_strong);
                }
                this.windSummary.setCompoundDrawables(this.windStrongIcon, null, null, null);
            } else if (deviceType == 0) {
                this.windSummary.setText("未知模式");
                if (this.windAutoIcon == null) {
                    this.windAutoIcon = loadDrawableWithBounds(R.drawable.text_drawable_wind_auto);
                }
                this.windSummary.setCompoundDrawables(this.windAutoIcon, null, null, null);
            } else {
                // Other device types show the wind level instead: levels 1 to 5 each have a
                // string, and any other level keeps the previous text but still sets the speed
                // icon.
                windSpeed = this.deviceHeadLayout.device.getWindLevel();
                if (windSpeed == 1) {
                    this.windSummary.setText(this.deviceHeadLayout.getResources().getString(R.string.list_page_windspeed_one));
                } else if (windSpeed == 2) {
                    this.windSummary.setText(this.deviceHeadLayout.getResources().getString(R.string.list_page_windspeed_two));
                } else if (windSpeed == 3) {
                    this.windSummary.setText(this.deviceHeadLayout.getResources().getString(R.string.list_page_windspeed_three));
                } else if (windSpeed == 4) {
                    this.windSummary.setText(this.deviceHeadLayout.getResources().getString(R.string.list_page_windspeed_four));
                } else if (windSpeed == 5) {
                    this.windSummary.setText(this.deviceHeadLayout.getResources().getString(R.string.list_page_windspeed_five));
                }
                if (this.windSpeedIcon == null) {
                    this.windSpeedIcon = loadDrawableWithBounds(R.drawable.list_page_wind_speed);
                }
                this.windSummary.setCompoundDrawables(this.windSpeedIcon, null, null, null);
            }
            // The filter summary is refreshed only on the powered-on path.
            updateFilterSummary(this.deviceHeadLayout.device.getFilterPercent());
            return;
        }
        this.powerOffLayout.setVisibility(View.VISIBLE);
        this.powerOnLayout.setVisibility(View.GONE);
        // Defaults are an empty status with button_1, and levels that fall to the default case
        // keep them.
        status = "";
        buttonText = this.deviceHeadLayout.getResources().getString(R.string.device_head_control_power_button_1);
        // Levels GOOD to SERIOUS get the cigarette message and button_2, while GREAT and NONE get
        // their own prompts with button_1; onClick later reads this label back to choose action 3
        // or 2.
        switch (AirQualityUtils.levelFromString(this.deviceHeadLayout.pm25)) {
            case GOOD:
            case MILD:
            case MODERATE:
            case SEVERE:
            case SERIOUS:
                status = String.format("呼吸这样的空气，相当于每天多吸%1$d根烟", new Object[]{Integer.valueOf(parseCigaretteCount(this.deviceHeadLayout.pm25))});
                buttonText = this.deviceHeadLayout.getResources().getString(R.string.device_head_control_power_button_2);
                break;
            case GREAT:
                status = "室外空气优，室内呢？立即开机检测";
                break;
            case NONE:
                status = "开启净化器检测室内空气质量";
                break;
            default:
                break;
        }
        this.powerOffSummary.setText(status);
        this.powerOffButton.setText(buttonText);
    }

    /**
     * Three bands: 0 or less, 1 to 5, and above 5; for example, 3 shows remaining 3% in the alert
     * colour with the alert icon.
     */
    private void updateFilterSummary(int filterLife) {
        if (filterLife <= 0) {
            this.filterSummary.setText("滤网已失效");
            this.filterSummary.setTextColor(this.deviceHeadLayout.getResources().getColor(R.color.text_filter_alert));
            this.filterSummary.setCompoundDrawables(this.filterAlertIcon, null, null, null);
            // The pref defaults to true, so the dot shows until the user dismisses it for this
            // device's MAC.
            if (DevicePrefsManager.getPrefs(this.deviceHeadLayout.device.getMac()).getBoolean("filter_alert_point_0", true)) {
                // Reports the shown event only when the dot was not already visible, so repeated
                // refreshes don't report again; the tag tells onClick which pref key to clear.
                if (this.filterAlertPoint.getVisibility() != 0) {
                    this.filterAlertPoint.setVisibility(View.VISIBLE);
                    this.filterAlertPoint.setTag("filter_alert_point_0");
                    reportFilterEvent(4, 1);
                    return;
                }
                return;
            }
            // Once dismissed for this MAC, the dot stays hidden in this band.
            this.filterAlertPoint.setVisibility(View.GONE);
        } else if (filterLife <= 5) {
            this.filterSummary.setText("滤网剩余" + filterLife + "%");
            this.filterSummary.setTextColor(this.deviceHeadLayout.getResources().getColor(R.color.text_filter_alert));
            this.filterSummary.setCompoundDrawables(this.filterAlertIcon, null, null, null);
            if (DevicePrefsManager.getPrefs(this.deviceHeadLayout.device.getMac()).getBoolean("filter_alert_point_5", true)) {
                if (this.filterAlertPoint.getVisibility() != 0) {
                    this.filterAlertPoint.setVisibility(View.VISIBLE);
                    this.filterAlertPoint.setTag("filter_alert_point_5");
                    reportFilterEvent(5, 1);
                    return;
                }
                return;
            }
            this.filterAlertPoint.setVisibility(View.GONE);
        } else {
            this.filterSummary.setText("滤网剩余" + filterLife + "%");
            this.filterSummary.setTextColor(this.deviceHeadLayout.getResources().getColor(R.color.color_white));
            this.filterSummary.setCompoundDrawables(this.colatoriumIcon, null, null, null);
            this.filterAlertPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Sets bounds to the intrinsic size because setCompoundDrawables draws a drawable at its own
     * bounds; a null from the resources is returned unchanged.
     */
    private Drawable loadDrawableWithBounds(int id) {
        Drawable drawable = this.deviceHeadLayout.getResources().getDrawable(id);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * Reports against DeviceManager's current device, not the layout's device, and skips when
     * there is none; callers pass action 1 when a dot is shown and 2 when it is dismissed.
     */
    private void reportFilterEvent(int life, int action) {
        Device device = DeviceManager.getCurrentDevice();
        if (device != null) {
            LbapReporter.reportChangeFilter(-1, life, action, -1, device.getMac(), 0, String.valueOf(device.getFilterPercent()), AppPrefs.getInstance().getFilterLifeDays());
        }
    }

    // About four cigarettes per 100 of the value, never less than one.
    private int parseCigaretteCount(String pm25) {
        // "150" gives 600 / 100 = 6, "20" gives 80 / 100 = 0, which becomes 1, and text that fails
        // to parse keeps the initial 1.
        int pm = 1;
        try {
            pm = (Integer.parseInt(pm25) * 4) / 100;
        } catch (Exception e) {
        }
        if (pm <= 0) {
            return 1;
        }
        return pm;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_head_control_power_off_button:
                // The label set by refreshContent picks the action: button_1 performs 3, button_2
                // performs 2, and any other label performs nothing, while click 3 is reported in
                // every case.
                if (this.powerOffButton.getText().equals(this.deviceHeadLayout.getResources().getString(R.string.device_head_control_power_button_1))) {
                    this.deviceHeadLayout.performAction(3);
                } else if (this.powerOffButton.getText().equals(this.deviceHeadLayout.getResources().getString(R.string.device_head_control_power_button_2))) {
                    this.deviceHeadLayout.performAction(2);
                }
                this.deviceHeadLayout.reportClick(3);
                break;
            case R.id.device_head_control_power_on_filter_summary:
                // A visible dot is hidden, false is stored under the key in its tag so it stays
                // hidden for this device, and action 2 is reported; action 7 and click 5 follow
                // whether or not a dot was shown.
                if (this.filterAlertPoint.getVisibility() == 0) {
                    this.filterAlertPoint.setVisibility(View.GONE);
                    String tag = String.valueOf(this.filterAlertPoint.getTag());
                    if ("filter_alert_point_0".equals(tag)) {
                        DevicePrefsManager.getPrefs(this.deviceHeadLayout.device.getMac()).putBoolean("filter_alert_point_0", false);
                        reportFilterEvent(4, 2);
                    } else if ("filter_alert_point_5".equals(tag)) {
                        DevicePrefsManager.getPrefs(this.deviceHeadLayout.device.getMac()).putBoolean("filter_alert_point_5", false);
                        reportFilterEvent(5, 2);
                    }
                }
                this.deviceHeadLayout.performAction(7);
                this.deviceHeadLayout.reportClick(5);
                break;
            case R.id.device_head_control_power_on_button:
                // button_2 performs 2, button_3 performs 4, and any other label performs 0; click
                // 4 is always reported.
                if (this.powerOnButton.getText().equals(this.deviceHeadLayout.getResources().getString(R.string.device_head_control_power_button_2))) {
                    this.deviceHeadLayout.performAction(2);
                } else if (this.powerOnButton.getText().equals(this.deviceHeadLayout.getResources().getString(R.string.device_head_control_power_button_3))) {
                    this.deviceHeadLayout.performAction(4);
                } else {
                    this.deviceHeadLayout.performAction(0);
                }
                this.deviceHeadLayout.reportClick(4);
                break;
            case R.id.device_head_control_power_on_wind_summary:
                // Wind summary taps perform action 8 and report click 6.
                this.deviceHeadLayout.performAction(8);
                this.deviceHeadLayout.reportClick(6);
                break;
            default:
                break;
        }
    }
}
