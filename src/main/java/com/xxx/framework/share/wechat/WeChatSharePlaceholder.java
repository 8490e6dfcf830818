/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.xxx.framework.share.wechat;

class WeChatSharePlaceholder {
}
