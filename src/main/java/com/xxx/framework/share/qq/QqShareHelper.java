/*
 * Shared singleton, reached through QqShareHolder, that sends QQ and Qzone share requests through
 * the Tencent SDK. Each share call stores the activity where QqShareListener will show the result,
 * creates the Tencent instance on first use, builds a Bundle of share parameters and passes it
 * along with the one shared listener.
 */
package com.xxx.framework.share.qq;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QqShareHelper {
    
    private Tencent tencent;

    /**
     * One listener serves every share and reads the activity field only when a callback arrives,
     * so it shows its toast on whichever activity started the latest share.
     */
    private IUiListener listener = new QqShareListener(this);

    /**
     * Package-private so that QqShareListener can read it; each share call overwrites it.
     */
    Activity activity;

    QqShareHelper() {
    }

    public static QqShareHelper getInstance() {
        return QqShareHolder.instance;
    }

    /**
     * QQ分享到Qzone
     */
    public void shareToQzone(Activity mActivity, String mTitle, String mSummary,
            String mTargetUrl, String imageUrl) {
        activity = mActivity;

        // The Tencent instance is created from the application context and reused afterwards.
        if(tencent==null){
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity.getApplicationContext());

        }

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mTitle);
        params.putString("summary", mSummary);
        params.putString("targetUrl", mTargetUrl);
        params.putString("appName", "\u793a\u4f8b\u5e94\u7528");
        ArrayList<String> imageUrls = new ArrayList<String>();
        // Qzone takes a list of image URLs; this one always holds exactly the single URL passed
        // in.
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        tencent.shareToQzone(activity, params, listener);
    }

    /**
     * QQ分享朋友
     */
    public void shareToQQ(final Activity mActivity, String mTitle, String mSummary,
            String mTargetUrl, String imagePath) {
        activity = mActivity;
        if(tencent==null){
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity.getApplicationContext());
        }

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("targetUrl", mTargetUrl);
        params.putString("title", mTitle);
        // The local image path is optional; when it is null the key is left out of the bundle.
        if(imagePath!=null){
            params.putString("imageLocalUrl", imagePath);
        }
        params.putString("summary", mSummary);
        params.putString("appName", "\u793a\u4f8b\u5e94\u7528");
        tencent.shareToQQ(activity, params, listener);
    }

}
