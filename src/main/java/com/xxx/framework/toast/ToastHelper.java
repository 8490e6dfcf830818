package com.xxx.framework.toast;

import android.content.Context;
import android.widget.Toast;

import com.cm.base.app.AppContext;
import com.xxx.framework.AppForegroundChecker;

public class ToastHelper {
  //-------------- init singleton INSTANCE
  public static final ToastHelper INSTANCE = new ToastHelper();

  private ToastHelper() {
  }

  private Toast toast;

  public static ToastHelper makeText(Context context, CharSequence text, int duration) {
    if (null == context) {
      context = AppContext.getContext();
    }

    INSTANCE.toast = Toast.makeText(context, text, duration);
    return INSTANCE;
  }

  public static ToastHelper makeTextFromResource(Context context, int resId, int duration) {
    if (null == context) {
      context = AppContext.getContext();
    }

    INSTANCE.toast = Toast.makeText(context, resId, duration);
    return INSTANCE;
  }

  public ToastHelper setGravity(int gravity, int xOffset, int yOffset) {
    if (null != this.toast) {
      this.toast.setGravity(gravity, xOffset, yOffset);
    }
    return INSTANCE;
  }

  public void showOrCancel() {
    if (AppForegroundChecker.isInBackground()) {
      toast.cancel();
    } else {
      toast.show();
    }
  }
}
