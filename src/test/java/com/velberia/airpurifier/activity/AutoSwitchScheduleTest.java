package com.velberia.airpurifier.activity;

import static com.velberia.airpurifier.activity.SignedInScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchListFragment;
import com.velberia.airpurifier.api.device.AddSwitchTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import hosts.ScheduleRoutes;

/**
 * Power schedules on ActivitySetDeviceAutoSwitch against the cloud stand-in: add, change and delete
 * a schedule, the cap of 24, the clash check and a refused delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSwitchScheduleTest {

    private static final String MAC = "AC:CF:23:00:10:01";

    private ActivitySetDeviceAutoSwitch activity;

    @Before
    public void setUp() throws Exception {
        SignedInScreens.signIn();
        ScheduleRoutes.clear();
        // A bound purifier as the cloud device list builds it, opened as the current device.
        AirDeviceImpl device = new AirDeviceImpl("客厅", null, MAC, null, "");
        device.init();
        device.addFlags(2);
        DeviceManager.setCurrentDevice(device);
    }

    @Test
    public void addChangeAndDeleteAScheduleKeepListAndCloudTogether() throws Exception {
        open(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_auto_switch).getVisibility());

        // Add: 07:00 on Monday and Wednesday, power on.
        activity.findViewById(R.id.btnAdd).performClick();
        idle();
        assertEquals("添加定时", title());
        ((NumberPicker) activity.findViewById(R.id.hourPicker)).setValue(7);
        tap(R.id.tvWeek1);
        tap(R.id.tvWeek3);
        activity.findViewById(R.id.btnOn).performClick();
        activity.findViewById(R.id.btnAddDeviceSwitch).performClick();
        waitFor("the added row", () -> rows() == 1 && cloud().size() == 1);
        assertEquals("定时开关机", title());
        JSONObject added = cloud().get(0);
        assertEquals("1", added.getString("status"));
        assertEquals("7", added.getString("hour"));
        assertEquals("1,3", added.getString("weekday"));
        assertEquals("07:00", rowText(R.id.tvHour));
        assertEquals("开机", rowText(R.id.tvStatus));
        assertEquals("周一,周三 重复", rowText(R.id.tvTips));

        // Change the row to power off.
        list().performItemClick(row(), 0, 0);
        idle();
        assertEquals("修改定时", title());
        activity.findViewById(R.id.btnOff).performClick();
        activity.findViewById(R.id.btnAddDeviceSwitch).performClick();
        waitFor("the changed row", () -> rows() == 1 && "关机".equals(rowText(R.id.tvStatus)));
        assertEquals(1, cloud().size());
        assertEquals(added.getInt("id"), cloud().get(0).getInt("id"));
        assertEquals("2", cloud().get(0).getString("status"));

        // Delete it.
        row().findViewById(R.id.imgDelete).performClick();
        waitFor("the empty list", () -> activity.findViewById(R.id.no_auto_switch).getVisibility() == View.VISIBLE);
        assertEquals(0, rows());
        assertTrue(cloud().isEmpty());
    }

    @Test
    public void theTwentyFifthScheduleIsRefused() throws Exception {
        for (int hour = 0; hour < 24; hour++) {
            new AddSwitchTask(RuntimeEnvironment.getApplication(), MAC, "1", String.valueOf(hour), "0").run();
        }
        open(24);

        activity.findViewById(R.id.btnAdd).performClick();
        idle();
        assertEquals("已达到最大定时开关数", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContents)
                instanceof AutoSwitchListFragment);
        assertEquals(24, cloud().size());
    }

    @Test
    public void aScheduleClashingWithAnotherIsNotSent() throws Exception {
        new AddSwitchTask(RuntimeEnvironment.getApplication(), MAC, "1", "7", "1,3").run();
        open(1);

        activity.findViewById(R.id.btnAdd).performClick();
        idle();
        ((NumberPicker) activity.findViewById(R.id.hourPicker)).setValue(7);
        tap(R.id.tvWeek3);
        activity.findViewById(R.id.btnOff).performClick();
        activity.findViewById(R.id.btnAddDeviceSwitch).performClick();
        idle();
        assertEquals("[周三]该时间已经设置开机", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cloud().size());
    }

    @Test
    public void aScheduleWithNoDaysShowsAndOpens() throws Exception {
        new AddSwitchTask(RuntimeEnvironment.getApplication(), MAC, "1", "8", "").run();
        open(1);
        assertEquals("08:00", rowText(R.id.tvHour));

        list().performItemClick(row(), 0, 0);
        idle();
        assertEquals("修改定时", title());
    }

    @Test
    public void aDeleteTheCloudRefusesKeepsTheRow() throws Exception {
        new AddSwitchTask(RuntimeEnvironment.getApplication(), MAC, "2", "22", "0,6").run();
        open(1);
        ScheduleRoutes.clear();

        row().findViewById(R.id.imgDelete).performClick();
        waitFor("the failure toast", () -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows());
    }

    private void open(int expectedRows) throws InterruptedException {
        activity = Robolectric.buildActivity(ActivitySetDeviceAutoSwitch.class).setup().get();
        waitFor(expectedRows + " rows from the cloud", () -> activity.deviceCount == expectedRows
                && rows() == expectedRows && (expectedRows > 0
                || activity.findViewById(R.id.no_auto_switch).getVisibility() == View.VISIBLE));
        assertEquals("定时开关机", title());
    }

    private List<JSONObject> cloud() {
        return ScheduleRoutes.schedules(MAC);
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.listAutoSwtichSetup);
    }

    private int rows() {
        ListView list = list();
        return list == null ? -1 : list.getAdapter().getCount();
    }

    private View row() {
        return list().getAdapter().getView(0, null, list());
    }

    private String rowText(int id) {
        return ((TextView) row().findViewById(id)).getText().toString();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.textViewNavigationTitle)).getText().toString();
    }

    private void tap(int id) {
        View day = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        day.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
