package com.velberia.airpurifier.activity;

import static com.velberia.airpurifier.activity.DeviceScreensBed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.galbemex.R;
import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.view.RippleBackground;
import com.xxx.framework.util.DateFormatUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import hosts.DeviceRoutes;

/**
 * The device detail screen as the device list opens it, driving the purifier stand-in on the LAN
 * and the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {
    private final DeviceScreensBed bed = new DeviceScreensBed();

    @Before
    public void setUp() throws Exception {
        bed.start();
    }

    @After
    public void tearDown() {
        bed.stop();
    }

    private ActivityDeviceDetailNew openDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDeviceDetailNew.class);
        intent.putExtra("scroll_to", 1);
        return open(ActivityDeviceDetailNew.class, intent);
    }

    @Test
    public void speedModesAndManualLevelReachThePurifierAndShow() throws Exception {
        ActivityDeviceDetailNew detail = openDetail();
        RippleBackground galeRipple = (RippleBackground) detail.findViewById(R.id.ripple2_plus);
        assertTrue(detail.findViewById(R.id.card_speed_mode_image2_of_plus).performClick());
        assertTrue("ripple while the purifier switches", galeRipple.isRippleAnimationRunning());
        waitFor("gale on the purifier", () -> bed.purifier.getSpeedMode() == 2);
        waitFor("gale shown", () -> imageOf(detail, R.id.card_speed_mode_image2_of_plus) == R.drawable.card_gale_btn_sel);
        assertFalse(galeRipple.isRippleAnimationRunning());

        Thread.sleep(300); // the screen drops a mode tap within 300 ms of the last
        click(detail, R.id.card_speed_mode_image4_of_plus);
        waitFor("manual shown with its level bar", () -> bed.purifier.getSpeedMode() == 3
                && detail.findViewById(R.id.card_speed_seekbar).getVisibility() == View.VISIBLE);
        SeekBar bar = (SeekBar) detail.findViewById(R.id.dev_seekbar);
        bar.setProgress(70);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor("level 4 on the purifier", () -> bed.purifier.getWindLevel() == 4);
        assertEquals(75, bar.getProgress());
    }

    @Test
    public void todaysInfoSwitchesAndSchedulesLink() throws Exception {
        ActivityDeviceDetailNew detail = openDetail();
        assertEquals(4, ((GridView) detail.findViewById(R.id.gridview)).getAdapter().getCount());
        String reportKey = "7DAYTRPORT_" + bed.purifier.getMac() + DateFormatUtil.format(new Date(), "yyyy-MM-dd");
        waitFor("the day report kept", () -> AirPurifierApp.getSharedData(reportKey) != null);
        detail.shareMessage(null);
        assertNotNull("share targets", ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shareToWechatFriend));

        click(detail, R.id.child_lock_toggle_image);
        waitFor("child lock on", () -> bed.purifier.isChildLocked()
                && imageOf(detail, R.id.child_lock_toggle_image) == R.drawable.card_switch_blue);
        assertEquals(R.drawable.card_switch_blue, imageOf(detail, R.id.sleep_light_toggle_image));
        click(detail, R.id.sleep_light_toggle_image);
        waitFor("sleep light off", () -> !bed.purifier.isSleepLightOn()
                && imageOf(detail, R.id.sleep_light_toggle_image) == R.drawable.card_switch_gray);
        click(detail, R.id.auto_on_toggle_image);
        assertTrue(AppPrefs.getInstance().getStringSet("ai_switch").contains(bed.purifier.getMac()));
        assertEquals(R.drawable.card_switch_blue, imageOf(detail, R.id.auto_on_toggle_image));
        click(detail, R.id.auto_swicth_lyt);
        assertEquals(ActivitySetDeviceAutoSwitch.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void deleteFromTheTopMenuUnbindsButCancelDoesNot() throws Exception {
        ActivityDeviceDetailNew detail = openDetail();
        click(detail, R.id.top_menu);
        menuItem(1);
        dialogButton(R.id.btnDialog1); // 取消
        Thread.sleep(300);
        idle();
        assertEquals(1, DeviceRoutes.boundDevices(bed.uid).size());
        assertFalse(detail.isFinishing());

        click(detail, R.id.top_menu);
        menuItem(1);
        dialogButton(R.id.btnDialog2); // 删除设备
        waitFor("unbound and closed", () -> DeviceRoutes.boundDevices(bed.uid).isEmpty() && detail.isFinishing());
    }

    @Test
    public void anUnauthorisedAnswerOpensPasswordSetup() throws Exception {
        // The purifier got a password the account's binding doesn't know, and the phone left its
        // LAN link, so commands go through the cloud, which refuses them (code 2).
        bed.purifier.setPassword("other");
        bed.device.disconnect();
        ActivityDeviceDetailNew detail = openDetail();
        click(detail, R.id.card_speed_mode_image2_of_plus);
        waitFor("password setup asked for", () -> {
            Intent next = nextStarted();
            return next != null && ActivityAddDevice.class.getName().equals(next.getComponent().getClassName())
                    && next.getBooleanExtra("AddDeviceUnAuth", false) && next.getBooleanExtra("setPasswd", false);
        });
        assertTrue(bed.device.isLocked());
        assertEquals(0, bed.purifier.getSpeedMode());
    }
}
