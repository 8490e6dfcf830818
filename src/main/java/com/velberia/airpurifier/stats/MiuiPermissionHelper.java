/*
 * Shows the MIUI auto-start prompt with a cancel action wired to CancelClickListener and a solve
 * action wired to SolveClickListener, and reports auto-start action 1 when it appears.
 */
package com.velberia.airpurifier.stats;

import android.content.Context;
import android.view.View;

import com.galbemex.R;
import com.cm.ui.ActionMenu;
import com.velberia.airpurifier.util.MiuiDetector;
import com.velberia.airpurifier.view.CustomDialog;

public class MiuiPermissionHelper {
    /**
     * 在 MIUI 上弹出对话框，提示用户开启自启动权限
     */
    public static void showMiuiAutoRunDialog(Context context, View view) {
        // Nothing is shown or reported when view is null or MiuiDetector disallows the overlay;
        // SolveClickListener needs the view for its delayed post.
        if (view != null && MiuiDetector.isOverlayAllowed()) {
            String content = context.getString(R.string.start_miui_auto_run_permission);

            ActionMenu actionMenu = new ActionMenu();
            actionMenu.put("取消", new CancelClickListener(context));
            actionMenu.put("一键解决", new SolveClickListener(context, view));
            CustomDialog dialog = new CustomDialog(context, "当前无法及时更新室外PM2.5", content, actionMenu);
            dialog.setCancelable(false);
            dialog.show();
            LbapReporter.reportAutoStart(1);
        }
    }
}
