/*
 * Singleton, reached through WeiboShareHolder, that posts a multi-part message to Weibo.
 * shareToWeibo builds the message from whichever of text, body image and link are non-null. It
 * wraps the message in a request stamped with the current time and sends it with auth info and any
 * stored access token. A WeiboAuthCallback receives the authorization result and saves the new
 * token for later shares to reuse.
 */
package com.xxx.framework.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.cm.base.log.Logger;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShare {
    private static final String TAG = WeiboShare.class.getSimpleName();

    private IWeiboShareAPI weiboApi;

    private Context context;

    WeiboShare() {

    }

    public static WeiboShare getInstance() {
        return WeiboShareHolder.instance;
    }

    /**
     * 微博分享
     */
    public void shareToWeibo(Activity mActivity, String title, String text, String target,
            Bitmap titleBitmap, Bitmap bodyBitmap) {
        context = mActivity;
        // The API object is created once from the application context, but registerApp runs on every
        // share.
        if(weiboApi==null)
        weiboApi = WeiboShareSDK.createWeiboAPI(mActivity.getApplicationContext(), "YOUR_WEIBO_APP_KEY");

        weiboApi.registerApp();
        Logger.debug(TAG, "-----share");
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (text != null) {
            TextObject text1 = new TextObject();
            text1.text = text;
            weiboMessage.textObject = text1;
        }
        if (bodyBitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bodyBitmap);
            weiboMessage.imageObject = imageObject;
        }
        // The webpage part is added only when there is a target URL; its title and thumbnail come
        // from title and titleBitmap, and text serves as both the description and the default
        // text.
        if (target != null) {
            WebpageObject mediaObject = new WebpageObject();
            // A fresh GUID identifies each webpage object.
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = title;
            mediaObject.description = text;

            mediaObject.defaultText = text;
            mediaObject.actionUrl = target;
            if (titleBitmap != null)
                mediaObject.setThumbImage(titleBitmap);
            weiboMessage.mediaObject = mediaObject;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction id is the send time in milliseconds, written as a decimal string.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // The auth info carries the app key, a redirect URL and the list of requested scopes with
        // the request.
        AuthInfo authInfo = new AuthInfo(mActivity, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        Oauth2AccessToken oauthToken = AccessTokenKeeper.readAccessToken(mActivity.getApplicationContext());
        // The token is an empty string when AccessTokenKeeper has none saved; otherwise the saved
        // token goes with the request.
        String token = "";
        if (oauthToken != null)
            token = oauthToken.getToken();

        weiboApi.sendRequest(mActivity, request, authInfo, token, new WeiboAuthCallback(
                this, mActivity));
    }

}
