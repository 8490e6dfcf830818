/*
 * Card that, when tapped, opens the device detail activity with a "scroll_to" extra of 2, then
 * reports the click with the host's PM2.5 values and device id.
 */
package com.velberia.airpurifier.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.velberia.airpurifier.activity.ActivityDeviceDetailNew;
import com.velberia.airpurifier.stats.LbapReporter;

class DeviceDetailCard extends BaseCard implements OnClickListener {

    final DeviceCardAdapter adapter;

    public DeviceDetailCard(DeviceCardAdapter adapter, int res,
                            int order) {
        super(adapter, res, order);
        this.adapter = adapter;
        this.view.setOnClickListener(this);
    }

    public int getType() {
        return 4;
    }

    public int priority() {
        return 4;
    }

    public void onClick(View clicked) {
        Intent intent = new Intent(adapter.context, ActivityDeviceDetailNew.class);
        intent.putExtra("scroll_to", 2);
        adapter.context.startActivity(intent);

        // Reported after the activity starts, with event code 41 and this card's type and
        // priority, both 4.
        LbapReporter.reportCardsClick(4, priority(), 41, this.adapter.currentPm25, this.adapter.weatherPm25, this.adapter.pm25Level, adapter.getDeviceId());
    }
}
