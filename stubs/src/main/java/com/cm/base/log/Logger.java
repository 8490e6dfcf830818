/*
 * Stand-in for the maker's logging library (com.cm.base.log), which no registry serves.
 * Only the members that the app calls; every call goes to android.util.Log.
 */
package com.cm.base.log;

import android.content.Context;
import android.util.Log;

import java.util.IllegalFormatException;

public class Logger {
    private static volatile boolean enabled = true;

    public static void init(Context context, boolean debug) {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void verbose(String tag, String format, Object... args) {
        print(Log.VERBOSE, tag, format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, format, args);
    }

    public static void logDebug(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, format, args);
    }

    public static void format(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        print(Log.INFO, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        print(Log.INFO, tag, format, args);
    }

    public static void log(String tag, String format, Object... args) {
        print(Log.INFO, tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        print(Log.WARN, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        print(Log.WARN, tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        print(Log.ERROR, tag, format, args);
    }

    public static void exception(String tag, String format, Object... args) {
        print(Log.ERROR, tag, format, args);
    }

    public static void logException(String tag, String format, Object... args) {
        print(Log.ERROR, tag, format, args);
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    private static void print(int priority, String tag, String format, Object... args) {
        if (!enabled) {
            return;
        }
        String message = String.valueOf(format);
        Throwable error = null;
        if (args != null && args.length > 0) {
            if (args[args.length - 1] instanceof Throwable) {
                error = (Throwable) args[args.length - 1];
            }
            try {
                message = String.format(message, args);
            } catch (IllegalFormatException e) {
                StringBuilder sb = new StringBuilder(message);
                for (Object arg : args) {
                    sb.append(' ').append(arg);
                }
                message = sb.toString();
            }
        }
        if (error != null) {
            message = message + '\n' + Log.getStackTraceString(error);
        }
        Log.println(priority, String.valueOf(tag), message);
    }
}
