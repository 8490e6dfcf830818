/*
 * Starts the push connection for a target uid. It first clears every pending callback and message
 * on gopushHandler. It then connects and starts a client only when none exists or the current one
 * is closed, and only if the network is available. An open client is left as it is.
 */
package com.velberia.airpurifier.service.push;

import com.cm.base.log.Logger;
import com.cm.util.NetworkUtils;

class StartGoPushTask implements Runnable {
    final PushService service;
    final String pushTarget;

    StartGoPushTask(PushService pushservice, String uid) {
        service = pushservice;
        pushTarget = uid;
    }

    @Override
    public void run() {
        service.gopushHandler.removeCallbacksAndMessages(null);
        Logger.info("PushService", " startGoPush run ");
        if (service.goPushClient == null || service.goPushClient.isClosed()) {
            if (!NetworkUtils.isNetworkAvailable(service)) {
                Logger.info("PushService", " 没有网络");
                return;
            } else {
                Logger.info("PushService", " mGoPushCli start: " + pushTarget);
                // The next line calls start on service.goPushClient, so connectGoPush must leave
                // it non-null.
                service.connectGoPush(pushTarget);
                service.goPushClient.start(true);
                return;
            }
        } else {
            return;
        }
    }
}
