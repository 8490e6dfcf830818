/*
 * Holds the shared CloudDeviceModel, created when this holder class is first initialized.
 */
package com.galbemex.device;

class InstanceHolder {

    final static CloudDeviceModel instance = new CloudDeviceModel();
}
