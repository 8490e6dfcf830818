/*
 * Stand-in for the Baidu location SDK's LocationClientOption (the SDK is served by no registry):
 * the settings the app gives its LocationClient.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    boolean openGps;
    LocationMode locationMode;
    String coorType;
    int scanSpan;

    /** With GPS open the GPS provider is asked before the network provider. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Kept only: the providers asked follow setOpenGps. */
    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /** Kept only: Android's coordinates are handed on as they are (WGS-84). */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes while the client is started; under 1000 means one fix a request. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
