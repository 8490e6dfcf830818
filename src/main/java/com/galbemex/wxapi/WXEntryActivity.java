/*
 * Receives the outcome of a WeChat share and reports it to the user. onCreate builds the API and
 * hands it the launching intent, and onNewIntent does the same for later intents. The SDK then
 * calls onResp, which maps the error code to a message, shows it as a toast and closes the
 * activity. Incoming requests (onReq) are ignored.
 */
package com.galbemex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xxx.framework.toast.ToastHelper;

/**
 * 微信分享, 回调页面
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent instead of the one that first
        // started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // This text is kept for any code other than 0, -2 and -4.
        String errMsg = "未知结果！";
        switch (resp.errCode) {
            case 0:
                errMsg = "分享成功！";
                break;
            case -2:
                errMsg = "分享取消！";
                break;
            case -4:
                errMsg = "分享被拒绝！";
                break;
            default:
                break;
        }
        ToastHelper.INSTANCE.makeText(this, errMsg, Toast.LENGTH_LONG).showOrCancel();
        finish();
    }
}
