/*
 * Tapping the suggested location row picks the fixed code "--" through selectCity, so the usual
 * duplicate check still applies.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.View;

class SuggestCityClickListener
        implements android.view.View.OnClickListener {

    final CityListFragment fragment;

    SuggestCityClickListener(CityListFragment citylistfragment) {
        this.fragment = citylistfragment;
    }

    public void onClick(View v) {
        fragment.selectCity("--");
    }
}
