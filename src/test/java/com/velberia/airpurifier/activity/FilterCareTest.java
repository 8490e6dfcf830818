package com.velberia.airpurifier.activity;

import static com.velberia.airpurifier.activity.DeviceScreensBed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galbemex.R;
import com.galbemex.device.DevicePrefs;
import com.galbemex.device.DevicePrefsManager;
import com.galbemex.device.FilterMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import hosts.CloudHost;
import hosts.FilterRoutes;
import hosts.PurifierHost;

/**
 * Filter care from the device detail's filter card: changing the filter (the step chain to the
 * reset) and washing it (the guide's steps to the cloud's wash record).
 */
@RunWith(RobolectricTestRunner.class)
public class FilterCareTest {
    private final DeviceScreensBed bed = new DeviceScreensBed();

    @After
    public void tearDown() {
        bed.stop();
        FilterRoutes.clear();
    }

    private ActivityDeviceDetailNew openDetail() {
        return open(ActivityDeviceDetailNew.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityDeviceDetailNew.class).putExtra("scroll_to", 2));
    }

    private static PurifierHost.Readings filterAt(int percent) {
        PurifierHost.Readings readings = new PurifierHost.Readings();
        readings.filterPercent = percent;
        return readings;
    }

    @Test
    public void changePathRunsThroughStepFourToTheResetOnPurifierAndCloud() throws Exception {
        bed.start(filterAt(4));
        DevicePrefs prefs = DevicePrefsManager.getPrefs(bed.purifier.getMac());
        prefs.putBoolean("filter_alert_point_0", true);
        prefs.putBoolean("filter_alert_point_5", true);
        FilterChangeActivity change = changeFilterTo(R.id.formaldehyde_filter_lyt, FilterMode.FORMALDEHYDE);
        assertFalse(prefs.getBoolean("filter_alert_point_0", false) || prefs.getBoolean("filter_alert_point_5", false));
        waitFor("the change screen closed", change::isFinishing);
    }

    /** From the card's 更换滤网 in the warning band through the steps to 重置, with a filter type. */
    private FilterChangeActivity changeFilterTo(int typeId, FilterMode mode) throws Exception {
        ActivityDeviceDetailNew detail = openDetail();
        click(detail, R.id.change_filter_btn);
        return changeFilterOn(open(FilterChangeActivity.class, nextStarted()), typeId, mode);
    }

    /** On an open change screen, from the type through the steps to 重置. */
    private FilterChangeActivity changeFilterOn(FilterChangeActivity change, int typeId, FilterMode mode)
            throws Exception {
        click(change, typeId);
        click(change, R.id.next_step); // to step one
        click(change, R.id.next_step); // step two
        click(change, R.id.next_step); // step three, the reset page
        click(change, R.id.next_step);
        assertTrue("step four", change.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof FilterStepFourFragment);
        click(change, R.id.next_step); // the complete page
        click(change, R.id.next_step);
        dialogButton(R.id.btn_dialog2);
        waitFor("filter reset on the purifier and in the cloud", () -> bed.purifier.getFilterPercent() == 100
                && bed.device.getMode() == mode);
        return change;
    }

    /** The phone turned on the change screen's first page; the steps still run to the reset. */
    @Test
    public void afterTurningThePhoneTheChangeStepsStillRunToTheReset() throws Exception {
        bed.start(filterAt(4));
        click(openDetail(), R.id.change_filter_btn);
        ActivityController<FilterChangeActivity> turned =
                Robolectric.buildActivity(FilterChangeActivity.class, nextStarted()).setup().recreate();
        idle();
        FilterChangeActivity change =
                changeFilterOn(turned.get(), R.id.formaldehyde_filter_lyt, FilterMode.FORMALDEHYDE);
        waitFor("the change screen closed", change::isFinishing);
    }

    @Test
    public void withManyDaysLeftTheResetDialogsChangeButtonOpensTheFilterChange() throws Exception {
        bed.start(filterAt(80));
        ActivityDeviceDetailNew detail = openDetail();
        click(detail, R.id.change_filter_btn);
        dialogButton(R.id.btnDialog2); // "更换滤网", after "取消"
        Intent change = nextStarted();
        assertEquals(FilterChangeActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(1, change.getIntExtra("entrance_type", 0));
        assertEquals(bed.purifier.getMac(), change.getStringExtra("did"));
    }

    private WashingFilterActivity washToTheLastStep() throws Exception {
        PurifierHost.Readings readings = filterAt(4);
        bed.start(readings);
        changeFilterTo(R.id.water_filter_lyt, FilterMode.WASHABLE);
        // A wash interval (6 points) worn since the change; the app opened again reads the cloud's
        // list, whose need_clean shows the wash notice.
        readings.filterPercent = 94;
        bed.scan();
        ActivityDeviceDetailNew detail = openDetail();
        click(detail, R.id.clean_now_btn);
        WashingFilterActivity wash = open(WashingFilterActivity.class, nextStarted());
        for (int step = 1; step <= 4; step++) {
            click(wash, R.id.step_next);
        }
        return wash;
    }

    @Test
    public void washPathRecordsTheWashInTheCloud() throws Exception {
        WashingFilterActivity wash = washToTheLastStep();
        click(wash, R.id.wash_done_btn);
        waitFor("the wash recorded and the guide closed", () -> FilterRoutes.record(bed.purifier.getMac()) != null
                && wash.isFinishing());
        assertEquals(1, FilterRoutes.record(bed.purifier.getMac()).washes);
        assertFalse(bed.device.isNeedClean());
    }

    @Test
    public void aRefusedWashRecordLeavesTheDoneStepUsable() throws Exception {
        WashingFilterActivity wash = washToTheLastStep();
        CloudHost.dropSessions();
        click(wash, R.id.wash_done_btn);
        ProgressBar spinner = findSpinner(wash.getWindow().getDecorView());
        waitFor("the spinner gone", () -> spinner.getVisibility() == View.GONE);
        assertEquals(1f, wash.getWindow().getAttributes().alpha, 0f);
        assertFalse(wash.isFinishing());
        assertNull(FilterRoutes.record(bed.purifier.getMac()));
        assertTrue(bed.device.isNeedClean());
    }

    private static ProgressBar findSpinner(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ProgressBar found = findSpinner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
