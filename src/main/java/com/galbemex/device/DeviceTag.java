package com.galbemex.device;

/**
 * Marks a source of devices (the cloud list, the LAN search). DeviceManager tells reports apart by
 * comparing the tag with its scanners.
 */
public interface DeviceTag {
}
