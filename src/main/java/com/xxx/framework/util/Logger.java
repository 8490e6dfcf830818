package com.xxx.framework.util;

import android.util.Log;

import com.cm.config.AppConfig;

public class Logger {
  private static Boolean DEBUG = AppConfig.DEBUG;
  private static Boolean verbose = false;

  private static Boolean forceLog = false;

  public static void info(Class clazz, String info) {
    if (DEBUG || verbose) {
      Log.i("com.g2", clazz.getName() + " >> " + info);
    }
  }

  public static void logInfo(Class clazz, String info) {
    info(clazz, info);
  }

  public static void error(Class clazz, String err) {
    Log.e("com.g2", clazz.getName() + " >> " + err);
  }

  public static void errorWithThrowable(Class clazz, String err, Throwable e) {
    Log.e("com.g2", clazz.getName() + " >> " + err, e);
  }

  public static void debug(Class clazz, String msg) {
    if (DEBUG) {
      Log.d("com.g2", clazz.getName() + " >> " + msg);
    }
  }


  public static void debugTag(String tag, String msg) {
    if (DEBUG) {
      Log.d("com.g2." + tag, msg);
    }
  }

  public static void warn(Class clazz, String msg) {
    Log.w("com.g2", clazz.getName() + " >> " + msg);
  }

  public static boolean isDebugEnabled() {
    return DEBUG;
  }
}
