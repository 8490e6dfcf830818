package com.xxx.framework.signal;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class SignalBroadcaster
{
  public static void send(Context context, Signal signal)
  {
    String action = "com.example.INTENT_FILTER";

    Intent iIntent = new Intent();
    iIntent.setAction(action);
    iIntent.putExtra("signal", signal);

    LocalBroadcastManager.getInstance(context).sendBroadcast(iIntent);
  }
}
