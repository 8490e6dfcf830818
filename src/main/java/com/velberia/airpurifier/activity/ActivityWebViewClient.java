/*
 * Drives the page states of ActivityWebView: a progress bar shows while a page loads, and the
 * WebView reappears when loading finishes or fails. It also decides which link navigations it
 * takes over. The pageStarted flag makes the hide-and-spin step run once. The pageFinished flag,
 * which WebViewSettingsListener writes from its match result, decides whether link loading is
 * intercepted at all.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cm.base.log.Logger;
import com.velberia.airpurifier.util.TaobaoShop;
import com.xxx.framework.toast.ToastHelper;

class ActivityWebViewClient extends WebViewClient {
    final ActivityWebView webView;

    ActivityWebViewClient(ActivityWebView activ) {
        webView = activ;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only the first page start hides the WebView; later starts leave the visible page in
        // place while the next one loads.
        if (!webView.pageStarted) {
            webView.webView.setVisibility(View.GONE);
            webView.progressBar.setVisibility(View.VISIBLE);
            webView.pageStarted = true;
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webView.webView.setVisibility(View.VISIBLE);
        webView.progressBar.setVisibility(View.GONE);

        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // While pageFinished is false, returning false lets the WebView load the URL itself. Once
        // it is true, every URL is handled here and true is returned.
        if (webView.pageFinished) {
            // URLs of this kind are handed to another app as an intent
            if (TaobaoShop.isTaobaoUrl(url)) {
                try {
                    Intent intent = Intent.parseUri(url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector stops the parsed intent from naming an
                    // exact target, so the system resolves it among browsable activities.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    webView.startActivity(intent);
                } catch (Exception e) {
                    Logger.error(ActivityWebView.TAG, "start external intent error", e);
                }
            } else {
                view.loadUrl(url);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Ends the loading state the same way onPageFinished does, then shows a short load-error
        // toast asking the user to retry.
        webView.webView.setVisibility(View.VISIBLE);
        webView.progressBar.setVisibility(View.GONE);
        ToastHelper.INSTANCE.makeText(webView, "加载错误，请重试。"
                , Toast.LENGTH_SHORT).showOrCancel();
    }
}
