/*
 * Holds an activity weakly so the application's tracking lists can find it again without keeping
 * it alive.
 */
package com.xxx.framework;

import android.app.Activity;

import java.lang.ref.WeakReference;

class ActivityReference extends WeakReference<Activity>
{
    final BaseApplication app;

    public ActivityReference(BaseApplication baseApplication, Activity activity)
    {
        super(activity);
        app = baseApplication;
    }

    @Override
    public boolean equals(Object o)
    {
        // Compares referents by identity, so a fresh reference matches a stored one for the same
        // activity.
        if (o instanceof WeakReference)
        {
            return get() == ((WeakReference)o).get();
        }
        else
        {
            return false;
        }
    }
}
