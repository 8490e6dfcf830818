/*
 * Receives server-list snapshots in onDevicesFound and bound-list snapshots in onDevicesChanged.
 */
package com.galbemex.device;

import java.util.List;

public interface DeviceObserver {
    void onDevicesFound(List devices);

    void onDevicesChanged(List devices);
}
