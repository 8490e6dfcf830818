/*
 * Stand-in for the maker's crash-report configuration interface (com.cm.base.crash).
 */
package com.cm.base.crash;

import android.content.Context;
import android.content.SharedPreferences;

public interface CrashReportConfig {
    String getDumpUploadUrl();

    String getExtraUploadUrl();

    String getAnrUploadUrl();

    String getProductId();

    String getDumpDirectory();

    String getVersionName();

    String getExtraInfo();

    boolean isReportEnabled();

    boolean shouldReport(Context context, String title, String msg);

    SharedPreferences getPreferences();
}
