/*
 * Click handler for the add-city card: opens ActivityCityManager in add mode with the card's slot
 * position, then reports a UI click.
 */
package com.velberia.airpurifier.weather;

import android.content.Intent;
import android.view.View;

import com.velberia.airpurifier.activity.ActivityCityManager;
import com.velberia.airpurifier.stats.LbapReporter;

class AddCityClickListener implements View.OnClickListener {

    final int position;
    final WeatherAdapter adapter;

    AddCityClickListener(WeatherAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The adapter's package-private context field supplies the Context for both the Intent and
        // startActivity.
        Intent intent = new Intent(adapter.context, ActivityCityManager.class);
        intent.putExtra("isAddCity", true);
        intent.putExtra("position", position);
        adapter.context.startActivity(intent);
        LbapReporter.reportUiClick(12);
    }
}
