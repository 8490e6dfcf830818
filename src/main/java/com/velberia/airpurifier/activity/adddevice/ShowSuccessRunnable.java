/*
 * Runs after a successful bind and broadcasts signal 10001 through the fragment's activity, with
 * from_bind_device set to true and an empty string argument.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;

import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalBroadcaster;

class ShowSuccessRunnable implements Runnable
{
    final AddDeviceTaskCallback parent;

    ShowSuccessRunnable(AddDeviceTaskCallback parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_bind_device", true);
        SignalBroadcaster.send(parent.parent.fragment.getActivity(), new Signal(
                10001, "", bundle));
    }
}
