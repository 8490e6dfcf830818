/*
 * Stand-in for the Weibo SDK (no registry serves it): Weibo's answer to a share (0 success, 1 cancelled, 2 failed).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;

    @Override
    public String toString() {
        return "BaseResponse{errCode=" + errCode + ", errMsg=" + errMsg + ", transaction=" + transaction + "}";
    }
}
