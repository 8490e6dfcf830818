/*
 * Click handler for a weather card's location area; it opens ActivityCityManager in add-city mode
 * with the card's position, then reports the click.
 */
package com.velberia.airpurifier.weather;

import android.content.Intent;
import android.view.View;

import com.velberia.airpurifier.activity.ActivityCityManager;
import com.velberia.airpurifier.stats.LbapReporter;

class AddCityClickListener2 implements View.OnClickListener {
	
	final WeatherItemView owner ;
	
	AddCityClickListener2(WeatherItemView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(owner.context,ActivityCityManager.class);
		intent.putExtra("isAddCity", true);
		// Position is read at click time, so a later setPosition call on the owner is honored.
		intent.putExtra("position",owner.position);
		owner.context.startActivity(intent);
		LbapReporter.reportUiClick(11);
	}
}
