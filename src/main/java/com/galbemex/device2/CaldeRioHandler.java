package com.galbemex.device2;

import android.os.Handler;
import android.os.Message;

import com.calderio.api.AckPacket;

/*package*/ class CaldeRioHandler extends Handler {
    final CaldeRioConfig owner;

    CaldeRioHandler(CaldeRioConfig owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes match those CaldeRioConfig posts.
        switch (msg.what) {
            case 6:
                owner.onFtcSuccess(6, (AckPacket) msg.obj);

                break;
            case 7:
                owner.onFtcError(7);

                break;
            case 8:
                owner.onFtcTimeout(8);

                break;
            default:
                break;
        }

        // Runs for every code, so the first event received ends the CaldeRio run.
        owner.stopCaldeRio();
    }
}
