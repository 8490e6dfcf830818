/*
 * Supplies a two-page pager. Page titles and fragments sit in parallel arrays indexed by position,
 * and the page count comes from the titles array, so both arrays must stay the same length.
 */
package com.velberia.airpurifier.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velberia.airpurifier.activity.adddevice.BonusDetailFragment;
import com.velberia.airpurifier.activity.adddevice.CouponFragment;

class BonusPagerAdapter extends FragmentPagerAdapter {

    public BonusPagerAdapter(ActivityBonusOfMine activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    final ActivityBonusOfMine activity;
    private final String[] titles = new String[]{"积分明细", "优惠券"};
    /**
     * Fragments are built once per adapter, so getItem hands back the same instance for a position
     * on every call.
     */
    private final Fragment[] fragments = new Fragment[]
            {
                    new BonusDetailFragment(),
                    new CouponFragment()
            };

    // page title
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    // page count
    @Override
    public int getCount() {
        return titles.length;
    }

    // page fragment
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

}
