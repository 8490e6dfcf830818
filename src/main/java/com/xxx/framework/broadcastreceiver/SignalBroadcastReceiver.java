/*
 * Broadcast receiver that fans a signal out to listeners: for intents with the matching action, it
 * reads the serialized Signal extra and calls onSignalReceived on each listener that the provider
 * returns.
 */
package com.xxx.framework.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalListener;
import com.xxx.framework.signal.SignalProvider;

import java.util.List;

public class SignalBroadcastReceiver extends BroadcastReceiver {

    private SignalProvider provider;

    public SignalBroadcastReceiver(SignalProvider signalProvider) {
        provider = signalProvider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.example.INTENT_FILTER")) {
            Signal singal = (Signal) intent.getSerializableExtra("signal");
            // The provider's list is cast without a check, so any element that is not a
            // SignalListener throws ClassCastException here.
            for (SignalListener listener : (List<SignalListener>) provider.getSignals()) {
                listener.onSignalReceived(singal);
            }

        }
    }
}
