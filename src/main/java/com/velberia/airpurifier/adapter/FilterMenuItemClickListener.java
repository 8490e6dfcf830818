/*
 * Handles taps in the filter card's popup menu: the first item opens the shop and the second opens
 * the filter change screen with the card's washEntranceType, each reported with its own event
 * code, and then the popup is dismissed.
 */
package com.velberia.airpurifier.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.util.TaobaoShop;

class FilterMenuItemClickListener implements AdapterView.OnItemClickListener {
    final FilterCard filterCard;
    /**
     * setupMenu sets this true only for a washable filter with 15 or fewer washes; it chooses
     * event code 38 over 37.
     */
    final boolean washable;

    FilterMenuItemClickListener(FilterCard filterCard, boolean washable) {
        this.filterCard = filterCard;
        this.washable = washable;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        switch(position) {
        case 0:
            TaobaoShop.openTaobaoShop(this.filterCard.host.context);
            LbapReporter.reportCardsClick(3, filterCard.priority(), 36, this.filterCard.host.currentPm25, this.filterCard.host.weatherPm25, this.filterCard.host.pm25Level, this.filterCard.host.getDeviceId());
            break;
        case 1:
            filterCard.openFilterChange(this.filterCard.washEntranceType);
            if(washable) {
                LbapReporter.reportCardsClick(3, filterCard.priority(), 38, this.filterCard.host.currentPm25, this.filterCard.host.weatherPm25, this.filterCard.host.pm25Level, this.filterCard.host.getDeviceId());
            } else {
                LbapReporter.reportCardsClick(3, filterCard.priority(), 37, this.filterCard.host.currentPm25, this.filterCard.host.weatherPm25, this.filterCard.host.pm25Level, this.filterCard.host.getDeviceId());
            }
        }

        // Runs for every position, including those with no case, and reads filterCard.menuWindow
        // at tap time, i.e. the window setupMenu built last.
        this.filterCard.menuWindow.dismiss();
    }
}
