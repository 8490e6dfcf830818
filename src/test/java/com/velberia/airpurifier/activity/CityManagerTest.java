package com.velberia.airpurifier.activity;

import static com.velberia.airpurifier.WeatherAreaSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.galbemex.R;
import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.WeatherAreaSupport;
import com.velberia.airpurifier.adapter.CityItem;
import com.velberia.airpurifier.net.http.request.AllCityCodeTask;
import com.velberia.airpurifier.net.http.request.LocateCityTask;
import com.velberia.airpurifier.stats.CityCodeManager;
import com.velberia.airpurifier.stats.ListCallback;
import com.xxx.framework.service.BaseService;

import hosts.CloudHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityManagerTest {

    private final AirPurifierApp app = (AirPurifierApp) RuntimeEnvironment.getApplication();
    private volatile List heard;

    @Before
    public void setUp() throws Exception {
        CloudHost.start();
        WeatherAreaSupport.launched();
        // The city file as the launch chain fetches it, read by the app's own loader.
        AppPrefs.getInstance().putString("all_citycode_version", "");
        BaseService.onEvent(new AllCityCodeTask(app, ""));
        until(() -> !AppPrefs.getInstance().getString("all_citycode_version", "").isEmpty());
        Method load = AirPurifierApp.class.getDeclaredMethod("loadCityCodes");
        load.setAccessible(true);
        load.invoke(app);
        CityCodeManager.getInstance().addListener(new ListCallback() {
            @Override
            public void onResult(List result) {
                heard = result;
            }
        });
    }

    private ActivityCityManager open(boolean add, int position) {
        Intent intent = new Intent(app, ActivityCityManager.class).putExtra("isAddCity", add).putExtra("position", position);
        return Robolectric.buildActivity(ActivityCityManager.class, intent).setup().get();
    }

    private static void pick(ActivityCityManager activity, String name) {
        ListView list = (ListView) activity.findViewById(R.id.listCities);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CityItem) list.getAdapter().getItem(i)).name.equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void provinceCityDistrictAddsTheCity() {
        ActivityCityManager activity = open(true, 1);
        pick(activity, "广东");
        pick(activity, "广州");
        pick(activity, "番禺");

        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("--", "101280102"), CityCodeManager.getInstance().getCityCodes());
        assertEquals(Arrays.asList("--", "101280102"), heard);
        assertEquals(Arrays.asList("--", "101280102"), AppPrefs.getInstance().getCityCodes());
    }

    @Test
    public void suggestedRowKeepsTheLocatedCity() {
        ActivityCityManager activity = open(false, 0);
        pick(activity, "北京");
        pick(activity, "北京");
        pick(activity, "海淀");
        assertEquals(Arrays.asList("101010200"), CityCodeManager.getInstance().getCityCodes());

        activity = open(false, 0);
        activity.findViewById(R.id.lytSuggestCity).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("--"), heard);

        // The phone is then located in Beijing: the "--" entry reads as Beijing.
        BaseService.onEvent(new LocateCityTask(app, 39.90, 116.40));
        until(() -> "101010100".equals(CityCodeManager.getInstance().getCurrentCityCode()));
        assertEquals(Arrays.asList("101010100"), heard);
        assertEquals(Arrays.asList("--"), AppPrefs.getInstance().getCityCodes());

        // Beijing is then already shown, so picking it again changes nothing.
        activity = open(true, 1);
        pick(activity, "北京");
        pick(activity, "北京");
        pick(activity, "北京");
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("101010100"), CityCodeManager.getInstance().getCityCodes());
    }
}
