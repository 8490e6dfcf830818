/*
 * Receives the result of TaobaoCheckTask's search for a Taobao client app.
 */
package com.velberia.airpurifier.util;

public interface TaobaoCheckCallback {
    /**
     *
     * @param hasClient 是否有手机端淘宝客户端
     */
    void onResult(boolean hasClient);
}
