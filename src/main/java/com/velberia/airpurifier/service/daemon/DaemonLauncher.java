package com.velberia.airpurifier.service.daemon;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Timer;

/**
 * Starts the watchdog executable (files/kwatchdog, which WatchdogUtils extracts) as a daemon that
 * watches this package, from a shell with the system library path (DaemonUtil). The start waits a
 * moment on a timer thread so the extraction is done first.
 */
public class DaemonLauncher {

    private static final String TAG = "DaemonUtil";
    private static final long START_DELAY_MS = 2000;

    public void launch(Context context, HashMap<String, Object> extras) {
        String path = new File(context.getFilesDir(), "kwatchdog").getAbsolutePath();
        DaemonSpec spec = new DaemonSpec(this, path, context.getPackageName(), new DaemonListener() {
            @Override
            public void onStart() {
                Log.i(TAG, "daemon started");
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "daemon failed: " + errMsg);
            }
        });
        new Timer("DaemonStart", true).schedule(new DelayedStartTask(spec), START_DELAY_MS);
    }

    /** Runs path with name as its argument in a new shell. */
    void start(String path, String name, DaemonListener listener) throws IOException {
        if (!new File(path).exists()) {
            listener.onError("no daemon at " + path);
            return;
        }
        Process shell = DaemonUtil.startShell();
        OutputStream in = shell.getOutputStream();
        in.write(("exec '" + path + "' '" + name + "'\n").getBytes("UTF-8"));
        in.close();
        listener.onStart();
    }
}
