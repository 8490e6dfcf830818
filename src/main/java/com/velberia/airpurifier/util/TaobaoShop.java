package com.velberia.airpurifier.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class TaobaoShop {

    static final String TAG = TaobaoShop.class.getSimpleName();

    public static boolean isTaobaoUrl(String url) {
        // Null or empty input gives false; the prefix test is case-sensitive.
        return TextUtils.isEmpty(url) ? false : url.startsWith("taobao://");
    }

    public static void checkTaobaoClient(Context context, TaobaoCheckCallback callback) {
        // Returns at once; the answer arrives later through the callback.
        new TaobaoCheckTask(context, callback).execute();
    }

    public static void openUrlOrFallback(Context context, String url, String fallbackUrl, String title) {
        try {
            Intent intent = Intent.parseUri(url, 0);
            context.startActivity(intent);
        } catch (Exception e) {
            WebViewLauncher.openWebView(context, fallbackUrl, title);
        }
    }

    public static void openTaobaoShop(Context context) {
        String appUrl = "taobao://shop.example/?#list?catId=1033431692&catTxt=3M%E9%AB%98%E6%95%88%E6%BB%A4%E6%9D%90";
        String shopPageUrl = "http://mall.store.example/index.php/index.html";
        openUrlOrFallback(context, appUrl, shopPageUrl, "购买滤网");
    }
}
