package com.velberia.airpurifier.stats;

import static com.galbemex.device.DevicePushTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.galbemex.R;
import com.velberia.airpurifier.activity.AirpurifierBaseActivity;
import com.velberia.airpurifier.net.http.request.UpgradeTask;
import com.velberia.airpurifier.service.AirPurifierService;

import hosts.AccountRoutes;
import hosts.CloudHost;
import hosts.PushHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDownloadTest {

    /** A screen of the app's base class that stays open (BaseActivity otherwise hands over to the launcher). */
    public static class Screen extends AirpurifierBaseActivity {
        @Override
        protected boolean shouldRedirect() {
            return false;
        }
    }

    @Before
    public void startHosts() throws Exception {
        CloudHost.start();
    }

    @After
    public void stopHosts() {
        AccountRoutes.publish("0", 0, "");
        CloudHost.stop();
        PushHost.stop();
    }

    @Test
    public void theUpgradeAnswerOpensTheDialogAndItsConfirmDownloadsTheFile() throws Exception {
        AccountRoutes.publish("9.9.9", 2, "修复了一些问题");
        Screen activity = Robolectric.buildActivity(Screen.class).setup().get();
        AirPurifierService.onEvent(new UpgradeTask(activity, "1.0", 1, "android", "cmcc", true));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        Button confirm = dialog.findViewById(R.id.btnDialog2);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();

        // The download ends with the installer opened on the saved file.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        byte[] served;
        try (InputStream in = new URL("http://ap.updates.example/upgrade/apk/airpurifier-9.9.9.apk").openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(Arrays.equals(served, Files.readAllBytes(apk.toPath())));
    }
}
