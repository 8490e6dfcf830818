package com.xxx.framework.http;

import android.content.Context;

import com.cm.base.log.Logger;
import com.xxx.framework.network.WifiNetworkHelper;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.util.HttpUtil;

import java.io.IOException;

import org.json.JSONException;

public abstract class HttpTask extends SignalTask {

  public HttpTask(Context context) {
    super(context);
  }

  @Override
  public void run() {
    if (!WifiNetworkHelper.getInstance().isConnected()) {
      sendSignal(SignalFactory.NO_NETWORK_SIGNAL);
      handleError(new Exception("当前无网络"));
      return;
    }

    sendStartSignal();
    try {
      String myName = getClass().getName();
      HttpMethod method = getMethod();
      String url = getUrl();
      String data = getRequestData();

      Logger.log("http", "%s %s url: %s", myName, method, url);
      Logger.log("http", "%s request data: %s", myName, data);

      String result;
      if (HttpMethod.POST.equals(method)) {
        result = HttpUtil.post(url, data);
      } else {
        result = HttpUtil.get(url);
      }

      Logger.log("http", "%s response content: %s", myName, result);
      onResponse(result);

    } catch (Exception e) {
      handleException(e);
    } finally {
      sendEndSignal();
    }

  }

  private void handleException(Exception e) {
    String myName = getClass().getName();
    Logger.error("http", "http failed task name: %s msg: %s",
        myName, Logger.getStackTraceString(e));

    if (!handleError(e)) {
      Logger.warn("http", "%s send signal TASK_EXCEPTION_SIGNAL_CODE", myName);

      sendSignal(SignalFactory.fromException(e));
    }
  }

  protected void sendStartSignal() {
    sendSignal(createStartSignal());
  }

  protected void sendEndSignal() {
    sendSignal(createEndSignal());
  }

  protected abstract String getUrl() throws JSONException;

  protected abstract void onResponse(String content) throws IOException, JSONException;

  /**
   * 返回true代表已正确处理异常，否则抛signal处理该异常
   */
  protected abstract boolean handleError(Exception throwable);

  protected abstract HttpMethod getMethod();

  protected abstract String getRequestData() throws JSONException;

  protected Signal createStartSignal() {
    return SignalFactory.create(SignalFactory.TASK_START_SIGNAL_CODE, getClass().getName(), null);
  }

  protected Signal createEndSignal() {
    return SignalFactory.create(SignalFactory.TASK_END_SIGNAL_CODE, getClass().getName(), null);
  }
}
