package com.xxx.framework.signal;

public abstract interface SignalListener
{
  public abstract void onSignalReceived(Signal paramSignal);
}
