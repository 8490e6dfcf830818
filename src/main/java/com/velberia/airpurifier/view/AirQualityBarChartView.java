/*
 * Shows seven days of indoor and outdoor air quality as pairs of bars with date labels, inflated
 * from a single layout. initViews collects the bars into two arrays and the labels into seven
 * fields, ordered so that column 1 is the newest day. setData reads the list from its newest
 * entry, at the end, backwards: it labels the columns from that date back six days, sizes each bar
 * from the item's values, zeroes the columns that have no data and requests a new layout.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.model.AirQualityChartItemModel;
import com.xxx.framework.util.DateFormatUtil;
import com.xxx.framework.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 空气质量柱状图控件，
 * 该控件显示7天的柱状图，并在画布上添加日期标签
 */

public class AirQualityBarChartView extends LinearLayout {

    private final float maxAqi = 500;
    /**
     * Set to 0.28 in setData, as dp per AQI unit: an AQI of 500 becomes 140 dp and an AQI of 100
     * becomes 28 dp, before conversion to pixels.
     */
    private float heightScale;          // 进行缩放，将aqi值转化为像素存储

    private ArrayList dataList;
    private Context context;
    private FrameLayout frameLayout;

    private View outAqi7View;
    private View outAqi6View;
    private View outAqi5View;
    private View outAqi4View;
    private View outAqi3View;
    private View outAqi2View;
    private View outAqi1View;
    private TextView dayLabel7;
    private TextView dayLabel6;
    private TextView dayLabel5;
    private TextView dayLabel4;
    private TextView dayLabel3;
    private TextView dayLabel2;
    private TextView dayLabel1;
    private View inAqi7View;
    private View inAqi6View;
    private View inAqi5View;
    private View inAqi4View;
    private View inAqi3View;
    private View inAqi2View;
    private View inAqi1View;

    /**
     * Index 0 is column 1, which setData fills with the newest list item, so higher indexes hold
     * older days.
     */
    private View[] outAqiViews;
    private View[] inAqiViews;

    private int frameHeight;

    public AirQualityBarChartView(Context context) {
        super(context);

        initViews(context);
    }

    public AirQualityBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {

        this.context = context;


        // Inflated with no parent, so its layout params are set explicitly after addView to make
        // it fill this view.
        RelativeLayout rLayout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.view_7_day_report, null);  // 加载View_7_Day_Report布局
        addView(rLayout);

        rLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 获取7天的室内外柱状图引用
        frameLayout = (FrameLayout) rLayout.findViewById(R.id.frameLayout1);
        outAqi7View = rLayout.findViewById(R.id.outAqi7);
        outAqi6View = rLayout.findViewById(R.id.outAqi6);
        outAqi5View = rLayout.findViewById(R.id.outAqi5);
        outAqi4View = rLayout.findViewById(R.id.outAqi4);
        outAqi3View = rLayout.findViewById(R.id.outAqi3);
        outAqi2View = rLayout.findViewById(R.id.outAqi2);
        outAqi1View = rLayout.findViewById(R.id.outAqi1);
        inAqi7View = rLayout.findViewById(R.id.inAqi7);
        inAqi6View = rLayout.findViewById(R.id.inAqi6);
        inAqi5View = rLayout.findViewById(R.id.inAqi5);
        inAqi4View = rLayout.findViewById(R.id.inAqi4);
        inAqi3View = rLayout.findViewById(R.id.inAqi3);
        inAqi2View = rLayout.findViewById(R.id.inAqi2);
        inAqi1View = rLayout.findViewById(R.id.inAqi1);

        outAqiViews = new View[]{outAqi1View, outAqi2View, outAqi3View, outAqi4View, outAqi5View, outAqi6View, outAqi7View};
        inAqiViews = new View[]{inAqi1View, inAqi2View, inAqi3View, inAqi4View, inAqi5View, inAqi6View, inAqi7View};

        // 获取7天的日期标签的引用
        dayLabel1 = (TextView) rLayout.findViewById(R.id.tvDay1);
        dayLabel2 = (TextView) rLayout.findViewById(R.id.tvDay2);
        dayLabel3 = (TextView) rLayout.findViewById(R.id.tvDay3);
        dayLabel4 = (TextView) rLayout.findViewById(R.id.tvDay4);
        dayLabel5 = (TextView) rLayout.findViewById(R.id.tvDay5);
        dayLabel6 = (TextView) rLayout.findViewById(R.id.tvDay6);
        dayLabel7 = (TextView) rLayout.findViewById(R.id.tvDay7);

    }


    /**
     * Expects AirQualityChartItemModel items ordered oldest to newest, with labels in yyyyMMdd
     * form; more than seven items run past the end of the bar arrays and throw.
     */
    public void setData(ArrayList list) {
        dataList = list;
        // Index of the newest item; an empty list gives -1, so no labels change and all seven
        // columns are set to 0.
        int aqiSize = list.size() - 1;

         //获取本周的日期
        if (list.size() != 0) {
            AirQualityChartItemModel aqiModel = (AirQualityChartItemModel) list.get(aqiSize);   // 取得list最后一个数据库，即数据库中最新的日期
            String strDate = aqiModel.getLabel();
            String fmtStrDate = "yyyyMMdd";                         // 格式化日期字符串
            Date date = DateFormatUtil.parse(strDate, fmtStrDate);   // 将字符串转化为Date类型

            // 设置周期表的日期
            String fmtDateLable = "MM/dd";
            dayLabel1.setText(DateFormatUtil.format(date, fmtDateLable));

            // Steps back one day in milliseconds (86,400,000, which fits in an int) before each
            // label, so label 1 shows the newest day and label 7 shows the day six days before it.
            long time = date.getTime();
            time -= 24 * 3600 * 1000;
            date.setTime(time);
            dayLabel2.setText(DateFormatUtil.format(date, fmtDateLable));

            time -= 24 * 3600 * 1000;
            date.setTime(time);
            dayLabel3.setText(DateFormatUtil.format(date, fmtDateLable));

            time -= 24 * 3600 * 1000;
            date.setTime(time);
            dayLabel4.setText(DateFormatUtil.format(date, fmtDateLable));

            time -= 24 * 3600 * 1000;
            date.setTime(time);
            dayLabel5.setText(DateFormatUtil.format(date, fmtDateLable));

            time -= 24 * 3600 * 1000;
            date.setTime(time);
            dayLabel6.setText(DateFormatUtil.format(date, fmtDateLable));

            time -= 24 * 3600 * 1000;
            date.setTime(time);
            dayLabel7.setText(DateFormatUtil.format(date, fmtDateLable));

        }

        frameHeight = frameLayout.getLayoutParams().height;
        heightScale = 0.28f;        // 获取像素与aqi转换的比例

        // 设置柱状图的高度
        int colomnCount = 0;
        // Walks the list backwards: with three items, items 2, 1 and 0 fill columns 0, 1 and 2.
        // The primary value sizes the indoor bar and the secondary value sizes the outdoor bar.
        while (aqiSize >= 0) {
			AirQualityChartItemModel aqiModel = (AirQualityChartItemModel) list.get(aqiSize);
			inAqiViews[colomnCount].getLayoutParams().height = DisplayUtil.dpToPx(context, aqiModel.getPrimaryValue() * heightScale);     // 室内aqi
			outAqiViews[colomnCount].getLayoutParams().height = DisplayUtil.dpToPx(context, aqiModel.getSecondaryValue() * heightScale);    // 室外aqi

            // 数组下标和时间存在反序，要减一，
            colomnCount += 1;
            aqiSize -= 1;
        }
        // Columns with no item get height 0, so with three items, columns 3 to 6 are hidden.
        if (colomnCount < 7) {
			for (int remaining = colomnCount; remaining < 7; remaining++) {
				inAqiViews[remaining].getLayoutParams().height = 0;
				outAqiViews[remaining].getLayoutParams().height = 0;
			}
		}

        // The heights were changed directly on the existing layout params, so a new layout pass is
        // needed for them to take effect.
        requestLayout();
    }

}
