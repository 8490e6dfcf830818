/*
 * Stand-in for the QQ SDK (no registry serves it). There is no QQ here: each share is kept in
 * SHARED (the target, "qq" or "qzone", and its parameters) for a run to read, and answered on the
 * main thread through the app's listener, as QQ answers: complete when the share names a target
 * URL, else an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

    /** Each share, as {target, parameters}, oldest first. */
    public static final List<Object[]> SHARED = new ArrayList<Object[]>();

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private void share(String target, final Bundle params, final IUiListener listener) {
        synchronized (SHARED) {
            SHARED.add(new Object[]{target, new Bundle(params)});
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (params.getString("targetUrl") != null) {
                    listener.onComplete("{\"ret\":0,\"appid\":\"" + appId + "\"}");
                } else {
                    listener.onError(new UiError(-6, "targetUrl is missing", null));
                }
            }
        });
    }
}
