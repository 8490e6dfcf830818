package com.galbemex.app;

import android.content.Context;

import com.cm.config.AppConfig;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.model.CloudAccountModel;

/**
 * App-wide holder, set up once per process by AirPurifierApp. It hands on to the application, the
 * cloud account and the device manager.
 */
public class AppHolder {

    private static final AppHolder INSTANCE = new AppHolder();

    private AirPurifierApp app;

    public static AppHolder getInstance() {
        return INSTANCE;
    }

    public static AppHolder get() {
        return INSTANCE;
    }

    public void init(AirPurifierApp app) {
        this.app = app;
    }

    public Context getContext() {
        return app;
    }

    public AirPurifierApp getApp() {
        return app;
    }

    public boolean isDebugMode() {
        return AppConfig.DEBUG;
    }

    public CloudAccountModel getAccount() {
        return CloudAccountModel.getInstance();
    }

    public DeviceManager getDeviceManager() {
        return DeviceManager.getInstance();
    }
}
