/*
 * From an offline batch, picks the message with the largest mid and delivers only that one with
 * the flag false, then clears the service's receivedMids.
 */
package com.velberia.airpurifier.service.push;

import com.galbemex.push.PushMessage;

class RankPickTask implements Runnable {
    final RankListTask task;

    RankPickTask(RankListTask ranklisttask) {
        task = ranklisttask;
    }

    @Override
    public void run() {
        if (task.rankList.size() > 0) {
            PushMessage pushmessage = (PushMessage) task.rankList.get(0);
            // For example, mids 4, 9 and 7 keep 9; on a tie the earliest stays, because the test
            // is strictly greater.
            for (int j = 0; j < task.rankList.size(); j++) {
                if (((PushMessage) task.rankList.get(j)).getMid() > pushmessage.getMid()) {
                    pushmessage = (PushMessage) task.rankList.get(j);
                }
            }

            task.listener.service.pushMessage(pushmessage, false);
        }
        // This is cleared even when the list is empty.
        task.listener.service.receivedMids.clear();
    }
}
