/*
 * Static helpers that look up a view by resource id within a parent view or an activity, returning
 * whatever findViewById returns.
 */
package com.velberia.airpurifier.stats;

import android.app.Activity;
import android.view.View;

import java.text.SimpleDateFormat;

public class ViewUtils
{
    private static SimpleDateFormat df = new SimpleDateFormat();

    public static View findView(View parent, int resId)
    {
        return parent.findViewById(resId);
    }

    public static View findView(Activity parent, int resId)
    {
        return parent.findViewById(resId);
    }

}
