/*
 * Delivers each message on its looper to the owner's observers as the message's data bundle. The
 * change flag is set first, because Observable notifies nobody unless that flag is set.
 */
package com.galbemex.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CloudModelHandler extends Handler {

    final CloudDeviceModel owner;

    CloudModelHandler(CloudDeviceModel owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.setChanged();
        owner.notifyObservers(msg.getData());
        // Clearing the flag again means the next message must set it anew.
        owner.clearChanged();
    }
}
