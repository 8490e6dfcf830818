/*
 * Orders CityItem rows by name with a Chinese-locale Collator, which gives the province order for
 * the top-level list.
 */
package com.velberia.airpurifier.activity.adddevice;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import com.velberia.airpurifier.adapter.CityItem;

class CityNameComparator
        implements Comparator<CityItem> {

    final CityListFragment fragment;

    CityNameComparator(CityListFragment citylistfragment) {
        this.fragment = citylistfragment;
    }

    public int compare(CityItem city1, CityItem city2) {
        return compareByName(city1, city2);
    }

    public int compareByName(CityItem city1, CityItem city2) {
        Collator collator = Collator.getInstance(Locale.CHINESE);
        // A new collator is fetched for each comparison; a null name on either item throws.
        return collator.compare(city1.name, city2.name);
    }
}
