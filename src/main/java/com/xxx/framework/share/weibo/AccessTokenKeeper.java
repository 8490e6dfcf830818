package com.xxx.framework.share.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo sign-in token in the app's preferences, so a later share can use it.
 */
class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "weibo_access_token";

    static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_time", token.getExpiresTime())
                .commit();
    }

    /**
     * The stored token, or an empty one when none is stored or it has expired.
     */
    static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        long secondsLeft = (prefs.getLong("expires_time", 0) - System.currentTimeMillis()) / 1000;
        Bundle values = new Bundle();
        if (secondsLeft > 0) {
            values.putString("uid", prefs.getString("uid", ""));
            values.putString("access_token", prefs.getString("access_token", ""));
            values.putString("expires_in", String.valueOf(secondsLeft));
        }
        return Oauth2AccessToken.parseAccessToken(values);
    }
}
