/*
 * Draws a two-series line chart: each AirQualityChartItemModel item gets one x slot, and its
 * primary and secondary values become dots on a green and a yellow line. setData stores the list
 * and unit label and invalidates. onDraw then draws frame lines and labels, finds one padded
 * min/max across both series, and passes it to computePoints; drawPolyline joins the resulting
 * points before dots and value labels go on top.
 */
package com.galbemex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.velberia.airpurifier.model.AirQualityChartItemModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 空气质量报告的折线图
 *
 */
public class AirQualityReportChartView extends View {
    //数据
    private ArrayList items;
    private String unitLabel;
    //y轴数值显示格式
    private String yFormat = "0.#";
    private Context context;

    public AirQualityReportChartView(Context context) {
        super(context);
        this.context = context;
    }

    public AirQualityReportChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AirQualityReportChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Replaces both inputs and invalidates, so onDraw runs again; elements must be
     * AirQualityChartItemModel because onDraw casts each one.
     */
    public void setData(ArrayList items, String unitLabel) {
        this.items = items;
        this.unitLabel = unitLabel;
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items == null) {
            return;
        }
        Context c = this.context;

        int h = this.getHeight();//视图高度
        int w = this.getWidth();//视图宽度
        int p2 = dpToPx(c, 8);//padding

        int p48 = w / 12;//左右各向内缩进宽度的1/12
        int bottomHeight = dpToPx(c, 60);//下方要预留的空间
        int topHeight = dpToPx(c, 25);//上方要预留的空间，防止文字偏出边框
        // Dots land between y = bottomHeight (at yMax) and bottomHeight + vertexHeight = h - 2·p2
        // (at yMin), since computePoints receives bottomHeight as tH.
        int vertexHeight = h - bottomHeight - p2 * 2;//折线上的珠子可在此高度内的间位上浮动

        //画两条横线
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#7fffffff"));
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        //顶部(有预留空间)
        canvas.drawLine(p2, topHeight, w - p2, topHeight, paint);
        //底部
        canvas.drawLine(p2, h - p2, w - p2, h - p2, paint);

        //画单位文字
        Paint textPaint = new Paint();
        textPaint.setAlpha(0xFF);//不透明
        textPaint.setTextSize(spToPx(c, 12));
        textPaint.setColor(Color.parseColor("#28bbff"));
        if (unitLabel != null)
            canvas.drawText(unitLabel, 0 + p2, 2 * p2 + topHeight, textPaint);

        //折线点的x坐标集合
        ArrayList xPoints = new ArrayList();
        paint.setColor(Color.RED);

        //画每个数据点的x轴标签
        for (int i = 0; i < items.size(); i++) {
            // Each item gets an equal slot of the inset width and sits at its centre: w 1200 and 5
            // items give p48 100, ww 200 and x = 200, 400, 600, 800, 1000.
            int ww = (w - p48 * 2) / items.size();
            int x = ww / 2 + p48 + ww * i;

            xPoints.add(x);
            drawValueLabel(((AirQualityChartItemModel) items.get(i)).getLabel(), x, 2 * p2, canvas, Color.RED);
        }

        // -Float.MAX_VALUE is the most negative float, so the first value always replaces it.
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        //计算最大值最小值
        for (int i = 0; i < items.size(); i++) {
            float a = ((AirQualityChartItemModel) items.get(i)).getPrimaryValue();
            float b = ((AirQualityChartItemModel) items.get(i)).getSecondaryValue();
            float tmax = Math.max(a, b);
            float tmin = Math.min(a, b);
            if (tmax > max) max = tmax;
            if (tmin < min) min = tmin;
        }

        //计算上下浮动的范围
        float temp = (max - min);
        // Equal extremes would make the divisor in computePoints zero; with every value 30 the
        // range becomes 6, giving yMax 31 and yMin 29, so the dots sit mid-height.
        if (temp == 0)
            temp = 6;

        //上下浮动值最大值和最小值
        float yMax = max + temp / 6;
        float yMin = min - temp / 6;

        // With an empty list the loops above run zero times and both point arrays are empty, so
        // only the frame and unit label appear.
        Point[][] ps = computePoints(xPoints, yMax, yMin, vertexHeight, bottomHeight);
        //第一根线
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        drawPolyline(ps[0], canvas, paint);
        paint.setColor(Color.parseColor("#28bbff"));
        paint.setStyle(Paint.Style.FILL);
        // Dots are drawn after the polyline, so they sit over its joints; each value label goes 12
        // dp above its dot.
        for (int i = 0; i < ps[0].length; i++) {
            canvas.drawCircle(ps[0][i].x, ps[0][i].y, 12, paint);
            //y轴值数据标签
            drawValueLabel(new DecimalFormat(yFormat).format(((AirQualityChartItemModel) items.get(i)).getPrimaryValue()), ps[0][i].x, ps[0][i].y - dpToPx(c, 12), canvas, Color.parseColor("#28bbff"));
        }

        //第二根线
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        drawPolyline(ps[1], canvas, paint);
        paint.setColor(Color.parseColor("#28bbff"));
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < ps[1].length; i++) {
            canvas.drawCircle(ps[1][i].x, ps[1][i].y, 12, paint);
            //y轴值数据标签
            drawValueLabel(new DecimalFormat(yFormat).format(((AirQualityChartItemModel) items.get(i)).getSecondaryValue()), ps[1][i].x, ps[1][i].y - dpToPx(c, 12), canvas, Color.parseColor("#28bbff"));
        }
    }

    /**
     * Maps values linearly, larger values higher: y = tH + vh − (v − minY)/(maxY − minY)·vh,
     * truncated to int. ps[0] holds primary and ps[1] secondary points, sharing xPoints.
     */
    private Point[][] computePoints(ArrayList xPoints, float maxY, float minY, int vh, int tH) {
        Point[][] ps = new Point[2][];

        final Point[] ps1 = new Point[items.size()];
        for (int j = 0; j < items.size(); j++) {
            int ya = tH + vh - (int) ((((AirQualityChartItemModel) items.get(j)).getPrimaryValue() - minY) / ((maxY - minY)) * vh);
            ps1[j] = new Point((Integer) xPoints.get(j), ya);
        }
        ps[0] = ps1;

        final Point[] ps2 = new Point[items.size()];
        for (int j = 0; j < items.size(); j++) {
            int ya = tH + vh - (int) ((((AirQualityChartItemModel) items.get(j)).getSecondaryValue() - minY) / ((maxY - minY)) * vh);
            ps2[j] = new Point((Integer) xPoints.get(j), ya);
        }
        ps[1] = ps2;

        return ps;
    }

    private void drawPolyline(Point[] ps1, Canvas canvas, Paint paint) {
        Point tempP1 = new Point();
        Point tempP2 = new Point();
        // Joins consecutive points, so a series with fewer than two points draws no line.
        for (int i = 0; i < ps1.length - 1; i++) {
            tempP1 = ps1[i];
            tempP2 = ps1[i + 1];

            canvas.drawLine(tempP1.x, tempP1.y, tempP2.x, tempP2.y, paint);
        }
    }

    private void drawValueLabel(final String value, final int xPoint, final int padding, Canvas canvas, int color) {
        Paint textPaint = new Paint();
        textPaint.setAlpha(0xFF);//不透明
        textPaint.setTextSize(spToPx(context, 14));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(color);
        canvas.drawText(value, xPoint, padding, textPaint);
    }

    public List getItems() {
        return items;
    }

    /**
     * Unlike setData this does not invalidate, so the new list appears only on the next redraw.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public String getyFormat() {
        return yFormat;
    }

    /**
     * DecimalFormat pattern for value labels; with the default 0.#, 12.34 shows as 12.3 and 5.0 as
     * 5.
     */
    public void setyFormat(String yFormat) {
        this.yFormat = yFormat;
    }

    /**
     * Uses scaledDensity, so text follows the user's font-size setting; adding 0.5 before
     * truncation rounds to the nearest pixel.
     */
    public int spToPx(Context c, float sp) {
        final float scale = c.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    public int dpToPx(Context c, float dp) {
        final float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
