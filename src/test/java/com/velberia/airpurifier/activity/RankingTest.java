package com.velberia.airpurifier.activity;

import static com.velberia.airpurifier.WeatherAreaSupport.text;
import static com.velberia.airpurifier.WeatherAreaSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.galbemex.R;
import com.galbemex.widget.AirQualityReportChartView;
import com.velberia.airpurifier.WeatherAreaSupport;
import com.velberia.airpurifier.model.AirQualityChartItemModel;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.velberia.airpurifier.net.http.request.RankInfoTask;
import com.velberia.airpurifier.stats.RankInfo;
import com.velberia.airpurifier.stats.RankManager;
import com.xxx.framework.http.HttpCallback;

import hosts.CloudHost;
import hosts.DeviceRoutes;
import hosts.PurifierHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    private final TimeZone zone = TimeZone.getDefault();
    private final String uid = CloudHost.issueUid();

    @Before
    public void setUp() throws Exception {
        CloudHost.start();
        WeatherAreaSupport.launched();
        // Ranks are fetched and shown from 07:00: run at local noon, whatever the clock says.
        int hour = (int) (System.currentTimeMillis() / 3_600_000L % 24);
        int offset = (12 - hour + 36) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset)));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void nightlyRankListsTheAccountsOwnPurifiers() throws Exception {
        PurifierHost purifier = new PurifierHost("127.0.0.7").start();
        DeviceRoutes.bind(uid, purifier.getMac(), "客厅");
        // the fetch's callback already sees the night's rank
        RankInfo[] seen = {null};
        boolean[] done = {false};
        RankManager.getInstance().updateRankInfo(uid, () -> {
            seen[0] = RankManager.getInstance().getRankInfo(purifier.getMac());
            done[0] = true;
        }, true);
        until(() -> done[0]);
        RankInfo info = seen[0];
        assertNotNull(info);
        purifier.stop();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRanking.class)
                .putExtra("INTENT_RANK_INFO", info.rankData);
        ActivityRanking ranking = Robolectric.buildActivity(ActivityRanking.class, intent).setup().get();
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.ranking_lyt).getVisibility());
        assertEquals("第3名", text(ranking, R.id.ranking_head_title2));
        // the purifier's own reading and filter
        assertEquals("35", text(ranking, R.id.indoor_pm_value));
        assertTrue(text(ranking, R.id.ranking_filter_content).startsWith("滤网剩余80%"));
        assertEquals("三亚", text(ranking, R.id.sample_city_name));
        // 30 mg filtered is two and a half cigarettes' worth at 12 mg each.
        assertTrue(text(ranking, R.id.ranking_total_content).contains("2支烟"));

        // An account with no purifier has no night to rank, and so no rank notice.
        String[] answer = {null};
        new RankInfoTask(RuntimeEnvironment.getApplication(), CloudHost.issueUid(), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                answer[0] = data;
            }

            @Override
            public void onError(int code, String message) {
                answer[0] = message;
            }
        }).run();
        assertEquals("[]", answer[0]);
    }

    @Test
    public void weekReportChartsTheCloudLog() {
        CloudAccountModel.getInstance().updateAccount(uid, CloudHost.issueSession(uid));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity7DaysAirQualityReport.class)
                .putExtra("did", "C8:93:46:00:00:01");
        Activity7DaysAirQualityReport report = Robolectric.buildActivity(Activity7DaysAirQualityReport.class, intent).setup().get();
        AirQualityReportChartView chart = (AirQualityReportChartView) report.findViewById(R.id.viewAirReport);
        until(() -> chart.getItems() != null);

        List<?> days = chart.getItems();
        assertEquals(7, days.size());
        AirQualityChartItemModel today = (AirQualityChartItemModel) days.get(6);
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), today.getLabel());
        assertEquals(10f, today.getPrimaryValue(), 0f);
        assertEquals(63f, today.getSecondaryValue(), 0f);
    }
}
