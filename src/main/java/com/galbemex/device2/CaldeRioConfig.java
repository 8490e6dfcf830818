/*
 * Runs one CaldeRioService provisioning attempt and reports its outcome to a ConnectListener. The
 * constructor builds the service with this object as its ResultListener, and startCaldeRio then
 * applies a Config and starts it. The service calls onCaldeRioEvent, which turns success, error
 * and timeout into handler messages 6, 7 and 8. CaldeRioHandler maps those messages back to
 * onFtcSuccess, onFtcError or onFtcTimeout and then stops the service.
 */
package com.galbemex.device2;

import android.os.Handler;
import android.os.Message;

import com.cm.base.log.Logger;
import com.galbemex.data.ConnectError;
import com.galbemex.data.ConnectListener;
import com.galbemex.data.Tagged;
import com.calderio.api.AckPacket;
import com.calderio.api.Config;
import com.calderio.ftc.CaldeRioService;
import com.calderio.api.ResultCode;
import com.calderio.api.ResultListener;

/**
 * The handler is created in the constructor, so it binds to that thread's Looper and listener
 * callbacks run there, not on the CaldeRio service thread.
 */
public class CaldeRioConfig implements ResultListener, Tagged {
    private CaldeRioService caldeRio = null;
    private final String tag = "CaldeRioConfig";

    private ConnectListener listener = null;
    private Handler handler;

    public CaldeRioConfig(String ssid, String password, String key, int startBits) {
        handler = new CaldeRioHandler(this);
        caldeRio = new CaldeRioService(ssid, password, key, this, startBits);
    }

    /**
     * Must be set before any CaldeRio event arrives; the callbacks dereference it without a check.
     */
    public void setListener(ConnectListener listener) {
        this.listener = listener;
    }

    /**
     * Any exception from building the Config, from setConfig or from start is only printed. A
     * failed start therefore returns normally and never reaches the listener.
     */
    public void startCaldeRio(String password, final int timeout, final int multicastBurst) {
        Logger.w(tag, "Start Calderio");
        try {
            Config config = new Config(password, timeout, multicastBurst);
            caldeRio.setConfig(config);
            caldeRio.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopCaldeRio() {
        Logger.w(tag, "Stop Calderio");
        caldeRio.stop();
    }

    @Override
    public void onCaldeRioEvent(ResultCode what, Exception exception,
                                     Object infoObject) {
        // The exception argument may be null. printStackTrace on null throws NullPointerException,
        // which the empty catch discards so the switch below still runs.
        try {
            exception.printStackTrace();
        } catch (Exception e) {
        }

        // Codes 6, 7 and 8 must match the cases in CaldeRioHandler.
        switch (what) {
            case FTC_ERROR:
                Logger.w(tag, "FTC event, error");
                Message msgError = new Message();
                msgError.what = 7;
                msgError.obj = infoObject;
                handler.sendMessage(msgError);
                break;
            case FTC_SUCCESS:
                Logger.w(tag, "FTC event, success");
                Message msgSuccess = new Message();
                msgSuccess.what = 6;
                // CaldeRioHandler casts this object to AckPacket, so a success event must carry
                // one or the cast throws on the handler's thread.
                msgSuccess.obj = infoObject;
                handler.sendMessage(msgSuccess);
                break;
            case FTC_TIMEOUT:
                Logger.w(tag, "FTC event, timeout");
                // A timeout carries no payload, so an empty message with code 8 is enough.
                handler.sendEmptyMessage(8);
                break;
            // Other result codes post nothing, so they neither reach the listener nor stop the
            // service.
            default:
                break;
        }
    }

    void onFtcTimeout(int msg) {
        listener.onConnected();
    }

    final void onFtcError(int msg) {
        listener.onFailed(ConnectError.EL_OTHER_ERROR);
    }

    final void onFtcSuccess(int msg, AckPacket infoObject) {
        listener.onResult(infoObject);
    }
}
