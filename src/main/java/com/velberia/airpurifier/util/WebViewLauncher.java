/*
 * Starts ActivityWebView with the url and title as extras and the "manual" extra set to true.
 */
package com.velberia.airpurifier.util;

import android.content.Context;
import android.content.Intent;

import com.velberia.airpurifier.activity.ActivityWebView;

public class WebViewLauncher {
    public static void openWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, ActivityWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("manual", true);
        context.startActivity(intent);
    }
}
