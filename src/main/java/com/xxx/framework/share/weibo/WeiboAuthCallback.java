/*
 * Auth listener passed to WeiboShare's sendRequest. When authorization completes, it parses the
 * returned Bundle into an access token and saves it through AccessTokenKeeper under the
 * application context, where WeiboShare reads it on the next share. Exceptions and cancellations
 * are ignored.
 */
package com.xxx.framework.share.weibo;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class WeiboAuthCallback implements WeiboAuthListener {

    final WeiboShare owner;
    final Activity activity;

    WeiboAuthCallback(WeiboShare weiboShare, Activity mActivity) {
        owner = weiboShare;
        activity = mActivity;
    }

    @Override
    public void onWeiboException(WeiboException arg0) {
    }

    @Override
    public void onComplete(Bundle bundle) {
        // 从 Bundle 中解析 Token
        Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
        AccessTokenKeeper.writeAccessToken(activity.getApplicationContext(),
                mAccessToken);

    }

    @Override
    public void onCancel() {
    }

}
