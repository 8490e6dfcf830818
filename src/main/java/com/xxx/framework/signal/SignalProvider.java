package com.xxx.framework.signal;

import java.util.List;

public abstract interface SignalProvider
{
  public abstract List getSignals();
}
