/*
 * Handles item clicks in the detail screen's menu popup: position 0 opens ActivityMoreSetting and
 * position 1 shows the delete-device dialog, each reporting its own click id (61 or 62).
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velberia.airpurifier.stats.LbapReporter;

class DeviceDetailMenuItemListener implements android.widget.AdapterView.OnItemClickListener {
    final ActivityDeviceDetailNew activity;

    DeviceDetailMenuItemListener(ActivityDeviceDetailNew detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id) {
        switch (position) {
        case 0:
            Intent intent = new Intent(activity, ActivityMoreSetting.class);
            activity.startActivity(intent);
            LbapReporter.reportUiClick(61);
            break;
        case 1:
            activity.showDeleteDeviceDialog();
            LbapReporter.reportUiClick(62);
            break;
        }
        // Runs after every click, including positions other than 0 and 1, so menuPopup must
        // already be set whenever this listener can fire.
        activity.menuPopup.dismiss();
    }
}
