/*
 * Holds the four views of one today-info grid cell, so TodayInfoAdapter can reuse them through the
 * view tag without repeating the lookups.
 */
package com.velberia.airpurifier.activity;

import android.widget.ImageView;
import android.widget.TextView;

class GridItemHolder {
	final ActivityDeviceDetailNew activity;
	public ImageView icon;
	public TextView title, content, unit;
	
    public GridItemHolder(ActivityDeviceDetailNew activity, ImageView icon, TextView title, TextView content, TextView unit) {
        this.activity = activity;
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.unit = unit;
    }
}
