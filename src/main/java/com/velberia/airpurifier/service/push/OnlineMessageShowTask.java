/*
 * Final hop of an online message: delivers it to the service's pushMessage with the flag true,
 * where RankPickTask passes false.
 */
package com.velberia.airpurifier.service.push;

class OnlineMessageShowTask implements Runnable {
    final OnlineMessageTask task;

    OnlineMessageShowTask(OnlineMessageTask onlinemessagetask) {
        task = onlinemessagetask;
    }

    @Override
    public void run() {
        task.listener.service.pushMessage(task.message, true);
    }
}
