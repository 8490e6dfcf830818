/*
 * Handles a tap in the city list. A leaf item is chosen directly, while a non-leaf item passes its
 * name up through CityPickListener so that the next level can be shown.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.velberia.airpurifier.adapter.CityItem;

class CityItemClickListener implements AdapterView.OnItemClickListener {
    final CityListFragment fragment;

    CityItemClickListener(CityListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CityItem cityItem = (CityItem) fragment.cityAdapter.getItem(position);
        if (cityItem.isLeaf) {
            fragment.selectCity(cityItem.cityCode);
        } else if (fragment.callback != null) {
            Bundle bundle = new Bundle();
            // Level 0 rows are provinces and level 1 rows are cities, and the bundle key tells the
            // receiver which one was picked. Level 2 rows are built as leaves, so they take the
            // branch above instead.
            if (fragment.cityLevel == 0) {
                bundle.putString("province", cityItem.name);
            } else if (fragment.cityLevel == 1) {
                bundle.putString("city", cityItem.name);
            }
            fragment.callback.onCityPicked(bundle);
        }
    }
}
