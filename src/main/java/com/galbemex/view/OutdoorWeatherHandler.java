package com.galbemex.view;

import android.os.Handler;
import android.os.Looper;

/**
 * OutdoorWeatherView's message handler, bound to the looper the view gives it (the main looper),
 * so whatever is posted to it runs where the view may be touched.
 */
class OutdoorWeatherHandler extends Handler {
    final OutdoorWeatherView view;

    OutdoorWeatherHandler(OutdoorWeatherView view, Looper looper) {
        super(looper);
        this.view = view;
    }
}
