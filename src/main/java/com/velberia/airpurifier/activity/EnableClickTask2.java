package com.velberia.airpurifier.activity;

import android.widget.ImageView;

import java.util.TimerTask;

class EnableClickTask2 extends TimerTask {
	@Override
	public void run() {
		// Runs on the main thread through View.postDelayed and makes the view clickable again.
		view.setClickable(true);
	}

	private final ImageView view;
	final ActivityMoreSetting activity;
	
	EnableClickTask2(ActivityMoreSetting setting, ImageView view) {
		super();
		activity = setting;
		this.view = view;
	}
}
