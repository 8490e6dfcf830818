/*
 * Stand-in for the QQ SDK (no registry serves it): where a share's result arrives.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
