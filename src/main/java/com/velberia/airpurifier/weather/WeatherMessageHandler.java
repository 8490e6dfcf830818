/*
 * Handler that turns the delayed loading-timeout message posted by its WeatherItemView into a call
 * to showReload; it ignores every other message code.
 */
package com.velberia.airpurifier.weather;

import android.os.Handler;
import android.os.Message;

class WeatherMessageHandler extends Handler {

    final WeatherItemView owner;

    WeatherMessageHandler(WeatherItemView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            // loading timed out
            case 1234:
                owner.showReload();
                break;
            default:
                break;
        }
    }
}
