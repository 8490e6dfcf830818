/*
 * Receives push connection events and hands them to the owning PushService. Online and offline
 * messages are posted to the service's main handler only while the service is not stopped. A close
 * always posts a ReconnectTask. A successful open resets the service's retry counter, so later
 * reconnects get a fresh budget.
 */
package com.velberia.airpurifier.service.push;

import com.cm.base.log.Logger;
import com.galbemex.push.BaseCallback;
import com.galbemex.push.PushMessage;

import java.util.ArrayList;

/**
 * gopush消息回调监听实现
 *
 */
class GoPushListener extends BaseCallback {
    final PushService service;

    GoPushListener(PushService pushservice) {
        super();
        service = pushservice;
    }

    @Override
    public void onOpen() {
        Logger.info("PushService", "--------------- onOpen " + service.goPushClient.getKey());
        // Going back to zero lets ReconnectTask try up to three more times after the next close.
        service.retryCount = 0;
    }

    @Override
    public void onMessage(PushMessage pushmessage) {
        Logger.debug("PushService", "--------------- OnlineMessage : \n" + pushmessage);
        if (!service.stopped) {
            service.mainHandler.post(new OnlineMessageTask(this, pushmessage));
        }
    }

    @Override
    public void onOfflineMessages(ArrayList arraylist) {
        if (!service.stopped) {
            service.mainHandler.post(new RankListTask(this, arraylist));
        }
    }

    @Override
    public void onError(Throwable throwable, String s) {
        Logger.error("PushService", " GoPushCli onError :" + throwable);
        throwable.printStackTrace();
    }

    @Override
    public void onClose() {
        Logger.info("PushService", " GoPushCli onClose num: " + service.retryCount);
        // This is posted even when the service is stopped; ReconnectTask checks stopped itself
        // before it retries.
        service.mainHandler.post(new ReconnectTask(this));
    }
}
