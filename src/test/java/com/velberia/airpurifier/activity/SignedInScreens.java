package com.velberia.airpurifier.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.xxx.framework.BaseApplication;
import com.xxx.framework.activity.BaseActivity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import hosts.CloudHost;

/**
 * Test set-up shared by the schedule and bonus tests: the cloud stand-in running, an account
 * signed in on it as the launch screen leaves it, and screens opened as after the launch screen.
 */
final class SignedInScreens {

    private SignedInScreens() {
    }

    /** Starts the cloud stand-in and signs a new uid in; returns the uid. */
    static String signIn() throws Exception {
        freshSignalBus();
        CloudHost.start();
        String uid = CloudHost.issueUid();
        String sid = CloudHost.issueSession(uid);
        AppPrefs.getInstance().putString("accountPassport", uid);
        AppPrefs.getInstance().setSessionId(sid);
        CloudAccountModel.getInstance().updateAccount(uid, sid);
        // ActivityNoAccountLogin sets this when the app starts through it; later screens then stay.
        Field redirected = BaseActivity.class.getDeclaredField("redirected");
        redirected.setAccessible(true);
        redirected.set(null, true);
        return uid;
    }

    /**
     * The support library keeps one LocalBroadcastManager per process; it still holds the signal
     * receivers of earlier tests' applications. This test's application gets a new one of its own,
     * as in a new process.
     */
    private static void freshSignalBus() throws Exception {
        Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Field receiver = BaseApplication.class.getDeclaredField("signalReceiver");
        receiver.setAccessible(true);
        LocalBroadcastManager.getInstance(app).registerReceiver((BroadcastReceiver) receiver.get(app),
                new IntentFilter("com.example.INTENT_FILTER"));
    }

    /** Runs the main looper until the condition holds (30 s at most, for a loaded machine). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
