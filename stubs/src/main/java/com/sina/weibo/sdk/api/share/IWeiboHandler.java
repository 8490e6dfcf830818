/*
 * Stand-in for the Weibo SDK (no registry serves it): where Weibo's answers arrive.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
