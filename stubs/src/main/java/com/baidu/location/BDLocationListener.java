/*
 * Stand-in for the Baidu location SDK's BDLocationListener (the SDK is served by no registry):
 * the one callback the app implements, which LocationClient calls with each fix.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
