/*
 * Base for cloud HTTP requests that run as a Runnable and report back through an Android Handler.
 * run() checks connectivity, builds the URL, body and method from overridable hooks, sends the
 * request with HttpUtil, and passes the reply to handleResponse. handleResponse maps funcType to a
 * handler message whose data comes from the subclass's parseResponse. A request that gets past the
 * network check ends with message 6, preceded by message 2 if anything threw. The handler must be
 * non-null, since getUrl, handleResponse, sendError and sendFinished all post to it.
 */
package com.galbemex.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galbemex.app.AppHolder;
import com.cm.base.log.Logger;
import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.network.WifiNetworkHelper;
import com.xxx.framework.signal.SignalBroadcaster;
import com.xxx.framework.util.HttpUtil;

import org.json.JSONException;

/**
 * 云端 Request 基类
 */
public abstract class CloudRequest implements Runnable {

    protected Handler handler = null;
    protected int funcType;

    protected String getMethod() {
        return "POST";
    }

    protected String getBody() throws JSONException {
        return null;
    }
    
    protected void handleResponse(String response) {
        Message msg = null;
        // 按请求类型选择回传给 handler 的消息
        switch (this.funcType) {
          case 3:
              msg = handler.obtainMessage(7);
              break;
          case 7:
              msg = handler.obtainMessage(16);
              break;
          case 9:
              msg = handler.obtainMessage(10);
              break;
          case 10:
              msg = handler.obtainMessage(11);
              break;
          case 11:
              msg = handler.obtainMessage(12);
              break;
          case 12:
              msg = handler.obtainMessage(14);
              break;
          case 13:
              msg = handler.obtainMessage(15);
              break;
          case 15:
              msg = handler.obtainMessage(13);
              break;
        }
        // A funcType missing from the switch, such as 18, leaves msg null, so nothing is posted
        // and parseResponse is never called; e.g. funcType 9 posts message 10, funcType 18 posts
        // nothing.
        if (msg != null) {
            Bundle data = parseResponse(response);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    public CloudRequest(Handler handler, int funcType) {
        this.handler = handler;
        this.funcType = funcType;
    }

    public int getFuncType() {
        return funcType;
    }

    /**
     * Posts message 1 on every call, then returns the base address ending in '?', so subclasses
     * append a query such as r=userDev/getDev.
     */
    public String getUrl() {
        handler.obtainMessage(1).sendToTarget();
        return "http://service.example/manage/index.php?";
    }

    @Override
    public void run() {
        WifiNetworkHelper networkHelper = WifiNetworkHelper.getInstance();
        // When offline, the no-network signal is broadcast and the method returns before the try
        // block, so neither message 2 nor message 6 is posted.
        if (!networkHelper.isConnected()) {
            SignalBroadcaster.send(AppHolder.getInstance().getContext(), SignalFactory.NO_NETWORK_SIGNAL);
            return;
        }
        String tag = "CloudRunnable";
        try {
            // getUrl also posts message 1, so that message goes out even when getBody then throws
            // a JSONException.
            String url = getUrl();
            String body = getBody();

            String method = getMethod();
            Logger.debug(tag, "%s %s url: %s", getClass().getSimpleName(), method, url);
            Logger.debug(tag, "%s request data: %s", getClass().getSimpleName(), body);
            String response = null;
            // Only the exact string POST selects HttpUtil.post; any other method appends the body
            // straight onto the URL, and a null body adds nothing.
            if ("POST".equals(method)) {
                response = HttpUtil.post(url, body);
            } else {
                response = HttpUtil.get(url + (body == null ? "" : body));
            }
            Logger.debug(tag, "%s response: %s", getClass().getSimpleName(), response);
            handleResponse(response);
        } catch (Exception e) {
            Logger.info(tag, getClass().getSimpleName() + " request exception", e);
            sendError();
        } finally {
            // Runs after both success and failure, so on failure message 6 follows message 2.
            sendFinished();
        }
    }

    protected abstract Bundle parseResponse(String response);

    /**
     * Reports failure as message 2 with responseCode -1 and result false, tagged with funcType so
     * one handler can tell requests apart.
     */
    protected void sendError() {
        Bundle data = new Bundle();
        data.putInt("funcType", getFuncType());
        data.putInt("responseCode", -1);
        data.putBoolean("result", false);
        Message msg = handler.obtainMessage(2);
        msg.setData(data);
        msg.sendToTarget();
    }

    protected void sendFinished() {
        handler.obtainMessage(6).sendToTarget();
    }
}
