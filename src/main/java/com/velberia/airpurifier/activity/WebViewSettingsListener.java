/*
 * Callback that copies its match result into ActivityWebView.pageFinished, the flag that decides
 * whether ActivityWebViewClient intercepts link loading.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.util.TaobaoCheckCallback;

class WebViewSettingsListener implements TaobaoCheckCallback {
    final ActivityWebView webView;

    WebViewSettingsListener(ActivityWebView activ) {
        webView = activ;
    }

    @Override
    public void onResult(boolean isMatched) {
        webView.pageFinished = isMatched;
    }
}
