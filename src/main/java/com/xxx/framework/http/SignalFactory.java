package com.xxx.framework.http;

import android.os.Bundle;

import com.cm.base.log.Logger;
import com.xxx.framework.signal.Signal;

public class SignalFactory {
  public static final int TASK_START_SIGNAL_CODE = 1001;
  public static final int TASK_END_SIGNAL_CODE = 1002;
  public static final int TASK_EXCEPTION_SIGNAL_CODE = 1003;

  public static final Signal NO_NETWORK_SIGNAL = new Signal(999, "NO_NETWORK_AVAILABLE", null);

  public static Signal fromException(Exception e) {
    Bundle extras = new Bundle();
    extras.putString("message", Logger.getStackTraceString(e));

    return create(TASK_EXCEPTION_SIGNAL_CODE,
        e.getClass().getName(), extras);
  }

  public static Signal create(int code, String name, Bundle extras) {
    return new Signal(code, name, extras);
  }
}
