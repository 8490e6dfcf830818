/*
 * Stand-in for the Weibo SDK (no registry serves it): the text part of a shared message.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
