/*
 * Turns taps on the motor card into layout calls through the panel's layout: UP reports click 1
 * and performs action 5, DOWN reports click 2 and performs action 6, and other areas do nothing.
 */
package com.velberia.airpurifier.view;

class MotorMoveHandler implements OnTapListener {
    final DeviceHeadShowPanel panel;
    final DeviceHeadLayout layout;

    MotorMoveHandler(DeviceHeadShowPanel panel, DeviceHeadLayout layout) {
        this.panel = panel;
        this.layout = layout;
    }

    @Override
    public void onTap(TapArea tapArea) {
        switch (tapArea) {
            case UP:
                this.panel.layout.reportClick(1);
                this.panel.layout.performAction(5);
                return;
            case DOWN:
                this.panel.layout.reportClick(2);
                this.panel.layout.performAction(6);
                return;
            default:
                return;
        }
    }
}
