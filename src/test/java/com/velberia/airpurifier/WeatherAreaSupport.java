package com.velberia.airpurifier;

import android.app.Activity;
import android.widget.TextView;

import com.xxx.framework.activity.BaseActivity;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Waiting for the app's background work, and screens opened without the launcher before them. */
public final class WeatherAreaSupport {

    private WeatherAreaSupport() {
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** As after the launcher: screens stay in the app instead of redirecting to the host app. */
    public static void launched() throws ReflectiveOperationException {
        Field redirected = BaseActivity.class.getDeclaredField("redirected");
        redirected.setAccessible(true);
        redirected.setBoolean(null, true);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
