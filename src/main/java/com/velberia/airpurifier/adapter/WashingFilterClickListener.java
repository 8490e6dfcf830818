/*
 * Click handler for the filter card's clean-now button: opens the washing screen and reports the
 * click with event code 34.
 */
package com.velberia.airpurifier.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.velberia.airpurifier.activity.WashingFilterActivity;
import com.velberia.airpurifier.stats.LbapReporter;

class WashingFilterClickListener implements OnClickListener {
    final FilterCard filterCard;

    WashingFilterClickListener(FilterCard filterCard) {
        this.filterCard = filterCard;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this.filterCard.host.context, WashingFilterActivity.class);
        // Sends the card's lifePercent as read at click time, i.e. the value from the last
        // refresh.
        intent.putExtra("time_left_percent", this.filterCard.lifePercent);
        this.filterCard.host.context.startActivity(intent);
        LbapReporter.reportCardsClick(3, filterCard.priority(), 34, this.filterCard.host.currentPm25, this.filterCard.host.weatherPm25, this.filterCard.host.pm25Level, this.filterCard.host.getDeviceId());
    }
}
