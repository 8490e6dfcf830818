package com.velberia.airpurifier.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the page where the user grants this app its MIUI permissions (auto start, pop-up windows).
 */
public class MiuiPermissionUtil {

    /** Nothing could be opened. */
    public static final int RESULT_NONE = 0;
    /** MIUI's own permission editor for this app was opened. */
    public static final int RESULT_PERMISSION_EDITOR = 1;
    /** Only the system's application details page was opened. */
    public static final int RESULT_APP_DETAILS = 2;

    /**
     * Tries MIUI's permission editor first, then the application details page. newTask adds
     * FLAG_ACTIVITY_NEW_TASK, for a context that is not an activity.
     */
    public static int openPermissionSettings(Context context, boolean newTask) {
        Intent editor = new Intent("miui.intent.action.APP_PERM_EDITOR");
        editor.putExtra("extra_pkgname", context.getPackageName());
        if (start(context, editor, newTask)) {
            return RESULT_PERMISSION_EDITOR;
        }
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (start(context, details, newTask)) {
            return RESULT_APP_DETAILS;
        }
        return RESULT_NONE;
    }

    private static boolean start(Context context, Intent intent, boolean newTask) {
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
