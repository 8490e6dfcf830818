/*
 * Stand-in for the maker's crash handler (com.cm.base.crash), which no registry serves.
 * Once configured it is the default uncaught-exception handler: it writes a dump of the
 * crash into the config's dump directory and hands on to the handler it replaced.
 */
package com.cm.base.crash;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();

    private CrashReportConfig config;
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfig(CrashReportConfig config) {
        this.config = config;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        CrashReportConfig cfg = config;
        if (cfg != null && cfg.isReportEnabled()) {
            File dir = new File(cfg.getDumpDirectory());
            dir.mkdirs();
            File dump = new File(dir, "crash_" + System.currentTimeMillis() + ".dmp");
            try (FileWriter out = new FileWriter(dump)) {
                out.write("product=" + cfg.getProductId() + "\n");
                out.write("version=" + cfg.getVersionName() + "\n");
                out.write("thread=" + thread.getName() + "\n");
                out.write(cfg.getExtraInfo() + "\n");
                out.write(Log.getStackTraceString(error));
            } catch (IOException e) {
                Log.e("CrashHandler", "dump failed", e);
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
