/*
 * Handles a pick in the level-two list by opening a city list with city_level 2 under back-stack
 * name Zone, using the level-one listener's activity and fragment manager. The new list is given
 * no pick callback.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galbemex.R;
import com.velberia.airpurifier.activity.adddevice.CityListFragment;
import com.velberia.airpurifier.activity.adddevice.CityPickListener;

class CityLevelTwoListener implements CityPickListener {
    CityLevelTwoListener(CityLevelOneListener activity) {
        this.levelOneListener = activity;
    }

    final CityLevelOneListener levelOneListener;

    public void onCityPicked(Bundle bundle) {
        CityListFragment fragment = new CityListFragment();

        Bundle args = levelOneListener.activity.getIntent().getExtras();
        args.putInt("city_level", 2);

        fragment.setArguments(args);

        // The picked values go into the same bundle object already handed to setArguments.
        args.putAll(bundle);
        FragmentTransaction ft = levelOneListener.activity.fragmentManager.beginTransaction();
        ft.replace(R.id.fragmentCitys, fragment);
        ft.addToBackStack("Zone");
        ft.commit();
    }
}
