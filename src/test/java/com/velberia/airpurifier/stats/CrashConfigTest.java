package com.velberia.airpurifier.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.cm.base.app.AppContext;
import com.cm.base.crash.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashConfigTest {

    @Test
    public void anUncaughtCrashLeavesADumpWhereTheConfigSays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            CrashConfig config = new CrashConfig(app);
            CrashHandler.getInstance().setConfig(config);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom in the push thread");
            }, "crashing");
            crashing.start();
            crashing.join();

            File[] dumps = new File(config.getDumpDirectory()).listFiles((dir, name) -> name.endsWith(".dmp"));
            assertEquals(1, dumps.length);
            String dump = new String(Files.readAllBytes(dumps[0].toPath()), "UTF-8");
            assertTrue(dump, dump.contains("product=7") && dump.contains("thread=crashing")
                    && dump.contains("boom in the push thread"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
