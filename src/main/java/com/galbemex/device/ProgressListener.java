package com.galbemex.device;

/**
 * The result of a device's permission check: onStart when the password was accepted, onProgress
 * when the device is connected without that permission.
 */
public interface ProgressListener {

    void onStart();

    void onProgress(int progress);
}
