/*
 * Runs on the looper it is given. Message 0 hides the done step's progress bar and restores the
 * window's opacity; any other message is ignored.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ResetFilterHandler extends Handler {
    final ResetFilterCallback callback;

    ResetFilterHandler(ResetFilterCallback resetfiltercallback, Looper looper) {
        super(looper);
        this.callback = resetfiltercallback;
    }

    public void handleMessage(Message message) {
        if (message.what == 0 )
            callback.fragment.hideProgress();
    }
}
