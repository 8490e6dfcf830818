package com.galbemex.view;

import android.os.Handler;
import android.os.Looper;

/**
 * IndoorWeatherView's message handler, bound to the looper the view gives it (the main looper),
 * so whatever is posted to it runs where the view may be touched.
 */
class IndoorWeatherHandler extends Handler {
    final IndoorWeatherView view;

    IndoorWeatherHandler(IndoorWeatherView view, Looper looper) {
        super(looper);
        this.view = view;
    }
}
