/*
 * Holds the one WeChatShare, created when getInstance first loads this class.
 */
package com.xxx.framework.share.wechat;

class WeChatShareHolder {
    static WeChatShare instance = new WeChatShare();
}
