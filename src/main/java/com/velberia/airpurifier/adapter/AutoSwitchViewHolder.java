package com.velberia.airpurifier.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the views of one schedule row; AutoSwitchAdapter keeps it as the row's tag. The hour
 * indicator is laid out in the row but never bound, so it is not kept.
 */
class AutoSwitchViewHolder {
    final TextView hourView;
    final TextView tipsView;
    final TextView statusView;
    final ImageView deleteView;

    AutoSwitchViewHolder(TextView hourIndicatorView, TextView hourView, TextView tipsView,
                         TextView statusView, ImageView deleteView) {
        this.hourView = hourView;
        this.tipsView = tipsView;
        this.statusView = statusView;
        this.deleteView = deleteView;
    }
}
