/*
 * Handles taps on the show panel's button by matching its current label against three power-button
 * strings and calling the layout's matching action: button_1 gives 3, button_2 gives 2, button_3
 * gives 4, and anything else gives 0.
 */
package com.velberia.airpurifier.view;

import android.view.View;

import com.galbemex.R;

class ShowButtonClickListener implements View.OnClickListener {
    final DeviceHeadShowPanel panel;
    final DeviceHeadLayout layout;

    ShowButtonClickListener(DeviceHeadShowPanel panel, DeviceHeadLayout layout) {
        this.panel = panel;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // With no device the tap is ignored entirely, without a click report; a null label skips
        // the action but still reports click 7.
        if (this.panel.layout.device != null) {
            if (this.panel.showButton.getText() != null) {
                if (this.panel.showButton.getText().equals(this.panel.layout.getResources().getString(R.string.device_head_control_power_button_1))) {
                    this.panel.layout.performAction(3);
                } else if (this.panel.showButton.getText().equals(this.panel.layout.getResources().getString(R.string.device_head_control_power_button_2))) {
                    this.panel.layout.performAction(2);
                } else if (this.panel.showButton.getText().equals(this.panel.layout.getResources().getString(R.string.device_head_control_power_button_3))) {
                    this.panel.layout.performAction(4);
                } else {
                    this.panel.layout.performAction(0);
                }
            }
            this.panel.layout.reportClick(7);
        }
    }
}
