/*
 * Stand-in for the WeChat SDK (no registry serves it): the base of an answer handed to the app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;
}
