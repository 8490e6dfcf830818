/*
 * Solve action of the MIUI auto-start dialog: marks the settings prompt as shown, opens the
 * permission settings, hands the result code to GuideLaunchTask and reports auto-start action 2.
 */
package com.velberia.airpurifier.stats;

import android.content.Context;
import android.view.View;

import com.velberia.airpurifier.config.AppInfoConfig;
import com.velberia.airpurifier.util.MiuiPermissionUtil;
import com.velberia.airpurifier.view.CustomDialogAction;

final class SolveClickListener implements CustomDialogAction {
    final Context context;
    final View view;

    SolveClickListener(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void perform() {
        AppInfoConfig.getInstance(context).markSpecialSettingsShown();
        int permissionResult = MiuiPermissionUtil.openPermissionSettings(context, false);
        // postDelayed runs GuideLaunchTask 500 ms later on the view's thread; view must be
        // non-null, which showMiuiAutoRunDialog checks before building this listener.
        view.postDelayed(new GuideLaunchTask(this, permissionResult), 500);
        LbapReporter.reportAutoStart(2);
    }
}
