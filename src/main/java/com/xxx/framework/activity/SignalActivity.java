/*
 * Activity base that receives signals only while resumed: onResume adds it to BaseApplication's
 * listener list and onPause removes it, so signals broadcast while it is paused do not reach it.
 * dispatchSignal sends a signal through SignalBroadcaster with this activity as context, and
 * onSignalReceived is an empty hook for subclasses.
 */
package com.xxx.framework.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.xxx.framework.BaseApplication;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalBroadcaster;
import com.xxx.framework.signal.SignalListener;

/*
 * 用于消息的接收处理
 */
public class SignalActivity extends FragmentActivity implements SignalListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication app = (BaseApplication) this.getApplication();
        app.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication app = (BaseApplication) this.getApplication();
        app.removeListener(this);
    }
    
    public void dispatchSignal(Signal signal) {
       SignalBroadcaster.send(this, signal);
    }

    @Override
    public void onSignalReceived(Signal singal) {
    }
}
