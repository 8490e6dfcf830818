/*
 * Stand-in for the Weibo SDK (no registry serves it): there is no Weibo here. A share request is kept in SENT for a run to read. Without a
 * token it first signs in, answering the app's auth listener with a new token; then Weibo's answer
 * (success) comes back as Weibo would send it, by starting the app's <package>.wxapi.WBEntryActivity,
 * whose handleWeiboResponse hands it to the app.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {

    /** Each share request sent, oldest first. */
    public static final List<SendMultiMessageToWeiboRequest> SENT = new ArrayList<SendMultiMessageToWeiboRequest>();

    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    private static final String EXTRA_TRANSACTION = "_weibo_transaction";
    private static int tokens;

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            private boolean registered;

            @Override
            public boolean registerApp() {
                registered = true;
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                       String token, WeiboAuthListener listener) {
                if (!registered) {
                    return false;
                }
                if (token == null || token.isEmpty()) {
                    Bundle auth = new Bundle();
                    auth.putString("access_token", appKey + "-token-" + (++tokens));
                    auth.putString("uid", String.valueOf(tokens));
                    auth.putString("expires_in", "86400");
                    listener.onComplete(auth);
                }
                synchronized (SENT) {
                    SENT.add(request);
                }
                Intent answer = new Intent();
                answer.setComponent(new ComponentName(activity.getPackageName(),
                        activity.getPackageName() + ".wxapi.WBEntryActivity"));
                answer.putExtra(EXTRA_ERR_CODE, 0);
                answer.putExtra(EXTRA_TRANSACTION, request.transaction);
                activity.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                response.onResponse(resp);
                return true;
            }
        };
    }
}
