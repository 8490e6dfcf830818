package com.velberia.airpurifier.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galbemex.R;
import com.velberia.airpurifier.model.AirQualityChartItemModel;
import com.velberia.airpurifier.view.custom.ShaderOnlyGraphView;
import com.galbemex.data.PmSample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AirQualityChartsTest {

    /** Days without data get empty bars in every column past the last one with data. */
    @Test
    public void barChartEmptiesTheColumnsWithoutData() {
        AirQualityBarChartView chart = new AirQualityBarChartView(RuntimeEnvironment.getApplication());
        ArrayList<AirQualityChartItemModel> week = new ArrayList<AirQualityChartItemModel>();
        for (int i = 1; i <= 7; i++) {
            week.add(new AirQualityChartItemModel("2024010" + i, 100, 200));
        }
        chart.setData(week);
        ArrayList<AirQualityChartItemModel> three = new ArrayList<AirQualityChartItemModel>();
        three.add(new AirQualityChartItemModel("20240108", 50, 100));
        three.add(new AirQualityChartItemModel("20240109", 50, 100));
        three.add(new AirQualityChartItemModel("20240110", 50, 100));
        chart.setData(three);

        assertEquals("01/10", ((TextView) chart.findViewById(R.id.tvDay1)).getText().toString());
        assertEquals("01/04", ((TextView) chart.findViewById(R.id.tvDay7)).getText().toString());
        int[] in = {R.id.inAqi1, R.id.inAqi2, R.id.inAqi3, R.id.inAqi4, R.id.inAqi5, R.id.inAqi6, R.id.inAqi7};
        int[] out = {R.id.outAqi1, R.id.outAqi2, R.id.outAqi3, R.id.outAqi4, R.id.outAqi5, R.id.outAqi6, R.id.outAqi7};
        for (int i = 0; i < 7; i++) {
            int inHeight = chart.findViewById(in[i]).getLayoutParams().height;
            int outHeight = chart.findViewById(out[i]).getLayoutParams().height;
            if (i < 3) {
                assertTrue(inHeight > 0 && outHeight > inHeight);
            } else {
                assertEquals("column " + (i + 1), 0, inHeight);
                assertEquals("column " + (i + 1), 0, outHeight);
            }
        }
    }

    /** History set after layout spreads over the graph's width. */
    @Test
    public void graphSpreadsHistorySetAfterLayout() throws Exception {
        ShaderOnlyGraphView graph = new ShaderOnlyGraphView(RuntimeEnvironment.getApplication());
        graph.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 480, 200);
        List<PmSample> night = new ArrayList<PmSample>();
        for (int i = 0; i < 5; i++) {
            night.add(new PmSample(10 + i * 20, 1700000000000L + i * 1800000L));
        }
        graph.setStatusHistory(night);

        Field field = ShaderOnlyGraphView.class.getDeclaredField("points");
        field.setAccessible(true);
        List<?> points = (List<?>) field.get(graph);
        Field x = points.get(0).getClass().getDeclaredField("x");
        x.setAccessible(true);
        int first = x.getInt(points.get(0));
        int last = x.getInt(points.get(4));
        assertEquals(0, first);
        assertTrue("last x " + last, last > 300);
    }

    /** A sample at a band's lower edge takes that band's colour, not the next band's. */
    @Test
    public void graphColoursASampleAtABandEdgeWithThatBand() throws Exception {
        ShaderOnlyGraphView graph = new ShaderOnlyGraphView(RuntimeEnvironment.getApplication());
        List<PmSample> night = new ArrayList<PmSample>();
        night.add(new PmSample(150, 1700000000000L));
        graph.setStatusHistory(night);

        Field field = ShaderOnlyGraphView.class.getDeclaredField("points");
        field.setAccessible(true);
        Object point = ((List<?>) field.get(graph)).get(0);
        Field color = point.getClass().getDeclaredField("color");
        color.setAccessible(true);
        // the orange of 150, which blends toward the red of 250 above it
        assertEquals(0xFFFF9A16, color.getInt(point));
    }
}
