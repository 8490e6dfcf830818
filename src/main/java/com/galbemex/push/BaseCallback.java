package com.galbemex.push;

import java.util.ArrayList;

/**
 * A PushCallback that does nothing: listeners extend it and override only what they handle.
 */
public class BaseCallback implements PushCallback {

    @Override
    public void onOpen() {
    }

    @Override
    public void onMessage(PushMessage message) {
    }

    @Override
    public void onError(Throwable exception, String debugMessage) {
    }

    @Override
    public void onOfflineMessages(ArrayList messages) {
    }

    @Override
    public void onClose() {
    }
}
