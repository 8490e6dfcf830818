/*
 * Drives the header's motor card and its single show button for a DeviceHeadLayout. onScroll maps
 * how much of the header is visible above controlHeight to the card's move progress and the
 * button's fade. refreshPowerState sets the button label and style and the card state from the
 * device power state and pm25. Button taps go to ShowButtonClickListener and card taps to
 * MotorMoveHandler, and both end in numbered layout actions.
 */
package com.velberia.airpurifier.view;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.weather.AirQualityUtils;

class DeviceHeadShowPanel {
    final DeviceHeadLayout layout;
    private MotorCardView motorCardView;
    private TextView showTitle;
    Button showButton;

    public void onScroll(int y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.motorCardView.getLayoutParams();
        // The card always fills the band between controlHeight and maxHeight.
        params.height = this.layout.maxHeight - this.layout.controlHeight;
        float on = this.layout.maxHeight - ((float) y);
        if (on >= ((float) this.layout.controlHeight)) {
            // Progress is measured above controlHeight over a span 140dp shorter than that band:
            // with maxHeight 1200, controlHeight 600 and 140dp = 420px, on = 750 gives 150 / 180 ≈
            // 0.83 and a button alpha of 0.5.
            float progress = (on - ((float) this.layout.controlHeight)) / ((float) (this.layout.maxHeight - this.layout.controlHeight - this.layout.dp2px(140)));
            this.motorCardView.setMoveProgress(progress);
            // The button only fades in over the last third of the progress.
            if ((progress * 3.0f) - 2.0f > 0.0f) {
                this.showButton.setVisibility(View.VISIBLE);
                this.showButton.setAlpha((progress * 3.0f) - 2.0f);
            } else {
                this.showButton.setVisibility(View.GONE);
            }
            ((FrameLayout.LayoutParams) this.showButton.getLayoutParams()).topMargin = ((this.layout.dp2px(90) - this.showButton.getMeasuredHeight()) / 2) + this.layout.dp2px(50);
            return;
        }
        // At or below controlHeight the card rests at progress 0 and the button is hidden.
        this.motorCardView.setMoveProgress(0.0f);
        this.showButton.setVisibility(View.GONE);
    }

    /**
     * Needs a non-null device. While off, the label is button_1 unless the pm25 level is one of
     * GOOD to SERIOUS, which gives button_2, the same rule DeviceHeadControls uses;
     * ShowButtonClickListener reads this label back to choose the action.
     */
    public void refreshPowerState(boolean triggerAnimation) {
        PowerState state;
        // Power state 1 is powered on, with button_3, which maps to action 4.
        if (this.layout.device.getPowerState() == 1) {
            state = PowerState.POWER_ON;
            this.showButton.setText(this.layout.getResources().getString(R.string.device_head_control_power_button_3));
            this.showButton.setBackgroundResource(R.drawable.device_head_power_off_small_button_selector);
            this.showButton.setTextColor(this.layout.getResources().getColor(R.color.color_btn_power_off));
        } else {
            state = PowerState.POWER_OFF;
            this.showButton.setText(this.layout.getResources().getString(R.string.device_head_control_power_button_1));
            this.showButton.setBackgroundResource(R.drawable.device_head_power_on_small_button_selector);
            this.showButton.setTextColor(this.layout.getResources().getColor(R.color.color_green));
            switch (AirQualityUtils.levelFromString(this.layout.pm25)) {
                case GOOD:
                case MILD:
                case MODERATE:
                case SEVERE:
                case SERIOUS:
                    this.showButton.setText(this.layout.getResources().getString(R.string.device_head_control_power_button_2));
                    break;
                default:
                    break;
            }
        }
        // The card receives the state, reading text 3, pm25 and wind level, with triggerAnimation
        // passed through unchanged.
        this.motorCardView.setState(state, this.layout.device.getReadingText(3), this.layout.pm25, this.layout.device.getWindLevel(), triggerAnimation);
        this.showTitle.setText(this.layout.device.getName());
    }

    public void setShowButtonClickable(boolean clickable) {
        this.showButton.setClickable(clickable);
    }

    public void showMotorCard() {
        this.motorCardView.start();
    }

    public void hideMotorCard() {
        this.motorCardView.stop();
    }

    DeviceHeadShowPanel(DeviceHeadLayout layout, View view) {
        this.layout = layout;
        this.showTitle = (TextView) ViewUtils.findView(view, R.id.device_head_show_title);
        this.showButton = (Button) ViewUtils.findView(view, R.id.device_head_show_button);
        this.showButton.setOnClickListener(new ShowButtonClickListener(this, layout));
        this.motorCardView = (MotorCardView) ViewUtils.findView(view, R.id.device_head_show_view);
        this.motorCardView.setClickListener(new MotorMoveHandler(this, layout));
    }
}
