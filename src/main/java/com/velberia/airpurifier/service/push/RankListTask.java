/*
 * First hop for offline messages: run on the main handler, it passes the list on to the service's
 * messageHandler as a RankPickTask.
 */
package com.velberia.airpurifier.service.push;

import java.util.ArrayList;

class RankListTask implements Runnable {
    final GoPushListener listener;
    final ArrayList rankList;

    RankListTask(GoPushListener gopushlistener, ArrayList arraylist) {
        listener = gopushlistener;
        rankList = arraylist;
    }

    @Override
    public void run() {
        listener.service.messageHandler.post(new RankPickTask(this));
    }
}
