/*
 * Receives discovery-session callbacks for DeviceConnector; only results matter, and connect or
 * failure events are ignored, so the timeout still applies.
 */
package com.velberia.airpurifier.stats;

import com.galbemex.data.ConnectError;
import com.galbemex.data.DeviceRecord;
import com.galbemex.data.ConnectListener;
import com.calderio.api.AckPacket;

class PacketListener implements ConnectListener {
    final DeviceConnector owner;

    PacketListener( DeviceConnector owner ) {
        this.owner = owner;
    }

    @Override
    public void onConnected() {
        // nothing
    }

    @Override
    public void onResult( AckPacket packet ) {
        // The packet id fills two record fields, and the last flag is true only when the packet
        // status is 1.
        DeviceRecord record = new DeviceRecord( packet.getName(), packet.getId(), packet.getAddress(), packet.getId(),
                packet.getPort(), null, null, null, 0L, 0L, 0L, 0, false, packet.getStatus() == 1 );
        // Unlike ConnectHandler, this does not check isTargetDevice: any result ends the session.
        owner.onDeviceFound( record );
    }

    @Override
    public void onFailed( ConnectError error ) {
        // nothing
    }
}
