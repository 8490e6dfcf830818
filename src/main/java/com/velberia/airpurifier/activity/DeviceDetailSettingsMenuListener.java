package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.AdapterView;

import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.util.TaobaoShop;

class DeviceDetailSettingsMenuListener implements android.widget.AdapterView.OnItemClickListener {
    final ActivityDeviceDetailNew activity;

    DeviceDetailSettingsMenuListener(ActivityDeviceDetailNew detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id) {
        // Position 0 opens the shop and position 1 opens the filter change screen from defaultSource. Each
        // reports its own click id, 71 or 72.
        switch (position) {
        case 0:
            TaobaoShop.openTaobaoShop(activity);
            LbapReporter.reportUiClick(71);
            break;
        case 1:
            activity.openFilterChange(activity.defaultSource);
            LbapReporter.reportUiClick(72);
            break;
        }
        // The filter menu popup is dismissed for every position, including positions that have no
        // case.
        activity.filterMenuPopup.dismiss();
    }
}
