/*
 * Cancel action of the MIUI auto-start dialog: records in AppInfoConfig that the special-settings
 * prompt was shown, as the solve action also does, and reports auto-start action 3.
 */
package com.velberia.airpurifier.stats;

import android.content.Context;

import com.velberia.airpurifier.config.AppInfoConfig;
import com.velberia.airpurifier.view.CustomDialogAction;

final class CancelClickListener implements CustomDialogAction {
    final Context context;

    CancelClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void perform() {
        AppInfoConfig.getInstance(context).markSpecialSettingsShown();
        LbapReporter.reportAutoStart(3);
    }
}
