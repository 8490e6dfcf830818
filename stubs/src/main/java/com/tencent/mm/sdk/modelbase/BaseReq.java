/*
 * Stand-in for the WeChat SDK (no registry serves it): the base of a request the app sends.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
