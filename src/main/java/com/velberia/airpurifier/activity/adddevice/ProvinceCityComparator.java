/*
 * Orders the city rows within one province by name with a Chinese-locale Collator;
 * getCitiesByProvince sorts with it. The comparison is the same as in CityNameComparator.
 */
package com.velberia.airpurifier.activity.adddevice;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import com.velberia.airpurifier.adapter.CityItem;

class ProvinceCityComparator
        implements Comparator<CityItem> {

    final CityListFragment fragment;

    ProvinceCityComparator(CityListFragment citylistfragment) {
        this.fragment = citylistfragment;
    }

    public int compare(CityItem city1, CityItem city2) {
        return compareByName(city1, city2);
    }

    public int compareByName(CityItem city1, CityItem city2) {
        // A new collator is fetched for each comparison; a null name on either item throws.
        Collator collator = Collator.getInstance(Locale.CHINESE);
        return collator.compare(city1.name, city2.name);
    }
}
