package com.velberia.airpurifier.service;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.velberia.airpurifier.net.http.request.LocateCityTask;
import com.xxx.framework.service.BaseService;
import com.xxx.framework.util.Logger;

class LocationReceiver implements BDLocationListener {
    final AirPurifierService service;

    LocationReceiver(AirPurifierService service) {
        this.service = service;
    }

    /**
     * Hands each real fix (GPS or network) to LocateCityTask, then stops the client so it does not
     * keep scanning; a failed fix is dropped. The next fix needs another requestLocation.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        Logger.logInfo(getClass(), "--------------------------onReceiveLocation: " + location.getLatitude() + " " + location.getLongitude());
        if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
        BaseService.onEvent(new LocateCityTask(service, location.getLatitude(), location.getLongitude()));
        }
        service.stopLocation();
    }
}
