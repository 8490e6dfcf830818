/*
 * Singleton, reached through WeChatShareHolder, that sends webpage and image messages to WeChat.
 * Both methods record the activity, create and register the IWXAPI from the application context on
 * first use, wrap the content in a WXMediaMessage with thumbnail bytes from BitmapUtil, and send
 * it as a SendMessageToWX request. The isFriend flag picks the scene: true posts to the timeline
 * and false to a chat session.
 */
package com.xxx.framework.share.wechat;

import android.app.Activity;
import android.graphics.Bitmap;

import com.galbemex.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xxx.framework.util.BitmapUtil;

public class WeChatShare {
    private IWXAPI api;

    private Activity activity;

    WeChatShare() {

    }

    public static WeChatShare getInstance() {
        return WeChatShareHolder.instance;
    }

    /**
     * 微信分享链接
     */
    public void shareWebpage(boolean isFriend, Activity mActivity, String title,
            String description, String htmlUrl, Bitmap bitmap) {
        activity = mActivity;
        if(api==null){
            // The API handle is kept after the first call, so registration runs only once for this
            // singleton.
            api= WXAPIFactory.createWXAPI(mActivity.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = htmlUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The whole bitmap is encoded as PNG and used as the link thumbnail.
        byte[] heroImage = BitmapUtil.toPngBytes(bitmap, false);
        msg.thumbData = heroImage;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 微信分享图片
     */
    public void shareImage(boolean isFriend, Activity mActivity, Bitmap bitmap) {
        activity = mActivity;
        if(api==null){
            api= WXAPIFactory.createWXAPI(mActivity.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
        WXImageObject imageObj = new WXImageObject();
        // The full image is sent as JPEG bytes, and the thumbnail is built separately through
        // createThumbnail.
        byte[] jpegBytes = BitmapUtil.toJpegBytes(bitmap, false);
        imageObj.imageData = jpegBytes;

        WXMediaMessage msg = new WXMediaMessage(imageObj);
        byte[] thumb = BitmapUtil.createThumbnail(bitmap, false);
        msg.thumbData = thumb;

        // The title and the description both come from the same string resource.
        msg.title = mActivity.getString(R.string.weixin_share_title);
        msg.description = mActivity.getString(R.string.weixin_share_title);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

}
