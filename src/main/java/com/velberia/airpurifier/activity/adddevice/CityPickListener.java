/*
 * Receives a bundle naming the chosen province or city for the next level.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;

public interface CityPickListener {
    void onCityPicked(Bundle args);
}
