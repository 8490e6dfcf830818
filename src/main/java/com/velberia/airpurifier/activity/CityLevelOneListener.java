/*
 * Handles a pick in the first city list by opening the next list in the same container and
 * chaining the level-two listener. Each pick therefore advances one level, and Back returns to the
 * previous list.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galbemex.R;
import com.velberia.airpurifier.activity.adddevice.CityListFragment;
import com.velberia.airpurifier.activity.adddevice.CityPickListener;

class CityLevelOneListener implements CityPickListener {

    CityLevelOneListener(ActivityCityManager activity) {
        this.activity = activity;
    }

    final ActivityCityManager activity;

    /**
     * Opens the next city list, built from the starting intent's extras plus the picked bundle.
     */
    public void onCityPicked(Bundle bundle) {
        CityListFragment cityListFragment = new CityListFragment();
        Bundle bundle1 = activity.getIntent().getExtras();
        if (bundle1 == null) bundle1 = new Bundle();
        bundle1.putInt("city_level", 1);
        // Merged last, so keys in the picked bundle override intent extras with the same name,
        // including city_level if it is present.
        bundle1.putAll(bundle);
        cityListFragment.setArguments(bundle1);
        FragmentTransaction fragmentTransaction = activity.fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentCitys, cityListFragment);
        fragmentTransaction.addToBackStack("City");
        fragmentTransaction.commit();
        cityListFragment.setCallback(new CityLevelTwoListener(this));
    }
}
