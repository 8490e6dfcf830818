package com.xxx.framework.http;

import android.content.Context;

import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalBroadcaster;

public abstract class SignalTask implements Runnable {
  protected Context context;

  public SignalTask(Context context) {
    this.context = context;
  }

  public void sendSignal(Signal signal) {
    SignalBroadcaster.send(this.context, signal);
  }
}
