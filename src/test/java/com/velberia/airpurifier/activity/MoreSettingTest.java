package com.velberia.airpurifier.activity;

import static com.velberia.airpurifier.activity.DeviceScreensBed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.device.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's settings screen (from the detail's top menu) and the debug screen behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingTest {
    private final DeviceScreensBed bed = new DeviceScreensBed();

    @Before
    public void setUp() throws Exception {
        bed.start();
    }

    @After
    public void tearDown() {
        bed.stop();
    }

    private ActivityMoreSetting openSettings() {
        ActivityDeviceDetailNew detail = open(ActivityDeviceDetailNew.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityDeviceDetailNew.class));
        click(detail, R.id.top_menu);
        menuItem(0);
        return open(ActivityMoreSetting.class, nextStarted());
    }

    @Test
    public void renameGoesThroughAddDeviceToTheCloud() throws Exception {
        ActivityMoreSetting settings = openSettings();
        click(settings, R.id.lyt_device_name);
        Intent rename = nextStarted();
        assertTrue(rename.getBooleanExtra("to_change_name", false));
        ActivityAddDevice addDevice = open(ActivityAddDevice.class, rename);
        ((EditText) addDevice.findViewById(R.id.txtDevName)).setText("卧室");
        click(addDevice, R.id.btnAddUnauth);
        waitFor("the cloud's name", () -> {
            Object device = DeviceManager.getInstance().getServerDevice(bed.purifier.getMac());
            return device != null && "卧室".equals(((com.galbemex.device.AirDeviceImpl) device).getName());
        });

        ActivityMoreSetting back = open(ActivityMoreSetting.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMoreSetting.class));
        assertEquals("卧室", ((TextView) back.findViewById(R.id.device_name_text_explanation)).getText().toString());
    }

    @Test
    public void theSchedulesRowOpensTheSchedules() {
        ActivityMoreSetting settings = openSettings();
        click(settings, R.id.auto_swicth_lyt);
        assertEquals(ActivitySetDeviceAutoSwitch.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theThreeDeviceSwitchesReachThePurifierAndShow() throws Exception {
        ActivityMoreSetting settings = openSettings();
        int[] images = {R.id.setting_signal_light_img, R.id.setting_device_screen_img, R.id.setting_device_voice_img};
        for (int bit = 0; bit < 3; bit++) {
            int image = images[bit];
            int mask = 1 << bit;
            assertEquals(R.drawable.card_switch_blue, imageOf(settings, image));
            click(settings, image);
            waitFor("switch " + bit + " off on the purifier and shown", () -> (bed.purifier.status()[19] & mask) == 0
                    && imageOf(settings, image) == R.drawable.card_switch_gray);
        }
    }

    @Test
    public void fiveTapsOnTheVersionOpenDebugWhoseControlsReachThePurifier() throws Exception {
        ActivityMoreSetting settings = openSettings();
        for (int i = 0; i < 4; i++) {
            click(settings, R.id.lyt_device_version);
        }
        assertEquals(null, nextStarted());
        click(settings, R.id.lyt_device_version);
        Intent debugIntent = nextStarted();
        assertNotNull(debugIntent.getStringExtra("UID"));
        ActivityDebug debug = open(ActivityDebug.class, debugIntent);

        click(debug, R.id.btnSetLedLightSwitch);
        click(debug, R.id.btnSetDisplayLedSwitch);
        click(debug, R.id.btnSetSoundSwitch);
        waitFor("LED, display and sound off", () -> (bed.purifier.status()[19] & 7) == 0);
        click(debug, R.id.btnSetManualSwitch);
        waitFor("manual mode, as the app sees it", () -> bed.purifier.getSpeedMode() == 3
                && bed.device.getSpeedMode() == 3 && bed.device.getWindLevel() == 2);
        click(debug, R.id.btnAdjustFanSpeed);
        waitFor("one level up", () -> bed.purifier.getWindLevel() == 3);
        waitFor("the level shown", () -> "3  + ".equals(((TextView) debug.findViewById(R.id.btnAdjustFanSpeed)).getText().toString()));
        assertFalse(debug.isFinishing());
    }
}
