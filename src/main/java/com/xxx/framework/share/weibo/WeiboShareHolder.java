/*
 * Holds the one WeiboShare, created when getInstance first loads this class.
 */
package com.xxx.framework.share.weibo;

class WeiboShareHolder {
    static final WeiboShare instance = new WeiboShare();
}
