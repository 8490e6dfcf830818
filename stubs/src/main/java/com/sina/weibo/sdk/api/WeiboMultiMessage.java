/*
 * Stand-in for the Weibo SDK (no registry serves it): a shared message of text, image and web page.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
