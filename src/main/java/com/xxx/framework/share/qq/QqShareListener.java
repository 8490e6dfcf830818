/*
 * Result callback shared by QqShareHelper's share calls. Errors and completions show a long toast
 * on the helper's current activity, or nothing if no share has set one yet. Cancellation does
 * nothing.
 */
package com.xxx.framework.share.qq;

import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.xxx.framework.toast.ToastHelper;

class QqShareListener implements IUiListener {

    final QqShareHelper owner;

    QqShareListener(QqShareHelper qqShareHelper) {
        owner = qqShareHelper;
    }

    @Override
    public void onError(UiError e) {
        if (owner.activity != null) {
            // The SDK's error code and message are appended directly after the fixed text.
            ToastHelper.INSTANCE.makeText(owner.activity,
                    "\u5206\u4eab\u5931\u8d25!" + e.errorCode + e.errorMessage, Toast.LENGTH_LONG).showOrCancel();
        }
    }

    @Override
    public void onComplete(Object response) {
        if (owner.activity != null) {
            ToastHelper.INSTANCE.makeText(owner.activity, "\u5206\u4eab\u6210\u529f!", Toast.LENGTH_LONG).showOrCancel();
        }
    }

    @Override
    public void onCancel() {
    }

}
