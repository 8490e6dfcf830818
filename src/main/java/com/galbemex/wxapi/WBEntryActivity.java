/*
 * Receives the outcome of a Weibo share and reports it to the user. onCreate builds the share API
 * once and hands it the launching intent, and onNewIntent hands it any later intent. The SDK then
 * calls onResponse, which logs the response, shows a toast for result codes 0, 1 and 2, and closes
 * the activity.
 */
package com.galbemex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.xxx.framework.toast.ToastHelper;
import com.xxx.framework.util.Logger;

/**
 * 微博分享, 回调页面
 *
 */
public class WBEntryActivity extends Activity implements IWeiboHandler.Response {
    private IWeiboShareAPI weiboApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboApi.handleWeiboResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the API built in onCreate, so a result arriving while the activity is already
        // open is handled the same way as on first launch.
        weiboApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        Logger.info(this.getClass(), baseResp.toString());
        // Any other code shows no toast but still reaches finish below.
        switch (baseResp.errCode) {
            case 0:
                ToastHelper.INSTANCE.makeText(this, "分享成功!", Toast.LENGTH_LONG).showOrCancel();
                break;
            case 1:
                ToastHelper.INSTANCE.makeText(this, "取消分享!", Toast.LENGTH_LONG).showOrCancel();
                break;
            case 2:
                ToastHelper.INSTANCE.makeText(this, "分享失败!", Toast.LENGTH_LONG).showOrCancel();
                break;
            default:
                break;
        }
        // Finishing on every response keeps this page from staying on screen after the result is
        // shown.
        finish();
    }
}
