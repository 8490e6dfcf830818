/*
 * Caches one bonus row's content, time and amount text views so that recycled rows skip the view
 * lookups.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.widget.TextView;

public class BonusDetailViewHolder {
    TextView contentText;
    final BonusDetailFragment host;
    TextView timeText;
    TextView bonusText;

    public BonusDetailViewHolder(BonusDetailFragment bonusdetailfragment) {
        host = bonusdetailfragment;
    }
}
