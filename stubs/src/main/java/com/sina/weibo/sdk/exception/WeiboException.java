/*
 * Stand-in for the Weibo SDK (no registry serves it): a failed sign-in or share.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
