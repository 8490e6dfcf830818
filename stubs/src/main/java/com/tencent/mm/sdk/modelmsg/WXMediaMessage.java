/*
 * Stand-in for the WeChat SDK (no registry serves it): a shared message around one media object.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message carries: a web page or an image. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
