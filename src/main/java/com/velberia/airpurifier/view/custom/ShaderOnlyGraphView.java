/*
 * Plots a list of PmSample readings as a smoothed, gradient-colored area chart, labelling the
 * first and last values and times. setStatusHistory stores the list and feeds each sample to
 * addPoint, which clamps it, places it at index times xStep and value times yScale, and colors it
 * from the threshold table. onSizeChanged recomputes plot size, step and scale, then refresh
 * rebuilds the points from the stored list. Points hold pixel offsets from the plot's left edge
 * and upward from its baseline, so drawing flips y with graphHeight - y.
 */
package com.velberia.airpurifier.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galbemex.data.PmSample;
import com.velberia.airpurifier.util.ColorBlender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ShaderOnlyGraphView extends View {
    private static final String TAG = "ShaderGraphView";

    /**
     * Pixel-space points in history order; setStatusHistory and refresh clear and rebuild them,
     * and every draw step reads them.
     */
    private List<GraphPoint> points;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint textPaint;
    private SimpleDateFormat timeFormat;
    private Shader fillShader;
    private Shader lineShader;
    private Path fillPath;
    private Path strokePath;
    /**
     * Scratch lists of boxed Float coordinates that drawCurve clears and refills on each frame as
     * spline input.
     */
    private List xPoints;
    private List yPoints;
    /**
     * These four paddings start as dp and initDimensions converts them to pixels in place; e.g. 16
     * at density 2.0 becomes 32.
     */
    private int horizontalPadding = 16;
    private int bottomPadding = 20;
    private int labelPadding = 16;
    private int topPadding = 16;
    private int width;
    private int height;
    private int graphWidth;
    private int graphHeight;
    /**
     * Sample count of the last list given to setStatusHistory; setGraphSize derives xStep from it.
     */
    private int historyCount;
    /**
     * Screen offset of the plot origin: the left edge comes after horizontal and label padding,
     * and the top sits one pixel below the top padding.
     */
    private int xOffset;
    private int yOffset;
    /**
     * Highest clamped value seen. Only addPoint changes it, and only upward; yScale maps it to the
     * full graphHeight.
     */
    private int maxValue;
    private float xStep;
    private float yScale;
    private Context context;
    private float dotRadius = 4.0f;
    private float pointRadius = 4.5f;
    private List statusHistory;
    private float density;
    /**
     * Set when a shader no longer matches the points; the update methods clear them once they
     * rebuild that shader.
     */
    private boolean gradientDirty;
    private boolean lineGradientDirty;
    private final int defaultCount = 1;

    /**
     * Ascending band edges: colorForValue interpolates between neighbouring gradientColors across
     * each band, and updateFillGradient places color stops at these edges relative to the peak.
     */
    final float[] thresholds = {
            20.0f, 75.0f, 150.0f, 250.0f
    };

    private static final int[] gradientColors = {
            -14957303, -1318144, -26090, -1624042
    };

    public ShaderOnlyGraphView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    public ShaderOnlyGraphView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public ShaderOnlyGraphView(Context context){
        super(context);
        init(context);
    }

    private void init(Context pContext) {
        context = pContext;

        initDimensions();
        initPaints();
    }

    private void initDimensions() {
        density = context.getResources().getDisplayMetrics().density;

        horizontalPadding = dpToPx(density,horizontalPadding);
        bottomPadding = dpToPx(density, bottomPadding);
        labelPadding = dpToPx(density, labelPadding);
        topPadding = dpToPx(density, topPadding);
        xOffset = horizontalPadding + labelPadding;
        yOffset = topPadding + 1;

        dotRadius = dpToPx(density, dotRadius);
        pointRadius = dpToPx(density,pointRadius);
    }

    /**
     * Adds 0.5 before truncating; e.g. 4.5 dp at density 1.5 gives 6.75 + 0.5 = 7.25, truncated to
     * 7.
     */
    private static int dpToPx(float density, float dp) {
        return (int) (dp * density + 0.5f);
    }

    private void initPaints() {
        fillPaint = new Paint();
        strokePaint = new Paint();
        textPaint = new Paint();
        fillPath = new Path();
        strokePath = new Path();
        points = new LinkedList<GraphPoint>();
        xPoints = new LinkedList();
        yPoints = new LinkedList();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(1.0f);
        fillPaint.setAlpha(153);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(4.0f);
        timeFormat = new SimpleDateFormat("HH:mm");
    }

    /**
     * The curve is painted first, so the endpoint dots and value labels drawn after it sit on top
     * of its ends.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawCurve(canvas);
        drawStartPoint(canvas);
        drawEndPoint(canvas);
        drawAxis(canvas);
        drawDateLabels(canvas);
    }

    /**
     * @return the color of every point, in order
     */
    private int[] getColorArray(){
        int colorsSize = points.size();

        int [] colors = new int[colorsSize];

        for (int i = 0; i < colors.length; i++) {
            colors[i] = points.get(i).color;
        }

        return colors;
    }

    /**
     * Below 20 the color is gradientColors[0] and from 250 up it is gradientColors[3]. In between,
     * ColorBlender.blend mixes the two colors that bound the band by the position within it; e.g.
     * 50 lies in 20..75, giving ratio (50-20)/55 ≈ 0.545.
     */
    private int colorForValue(int pm25) {
        int color;
        float ratio = 1.0f;
        if(pm25 < thresholds[0]){
            color = gradientColors[0];
        }else if(pm25>= thresholds[0] && pm25 < thresholds[1]){
            ratio = 1.0f * (pm25 - thresholds[0]) / (thresholds[1] - thresholds[0]);
            color = ColorBlender.blend(gradientColors[0], gradientColors[1], ratio);
        }else if(pm25 >= thresholds[1] && pm25 < thresholds[2]){
            ratio = 1.0f * (pm25 - thresholds[1]) / (thresholds[2] - thresholds[1]);
            color = ColorBlender.blend(gradientColors[1], gradientColors[2], ratio);
        }else if( pm25 >= thresholds[2] && pm25 < thresholds[3]){
            ratio = 1.0f * (pm25 - thresholds[2]) / (thresholds[3] - thresholds[2]);
            color = ColorBlender.blend(gradientColors[2], gradientColors[3], ratio);
        }else{
            color = gradientColors[3];
        }

        Log.d(TAG," pm25 = "+pm25 + " color = "+Integer.toHexString(color)+ " ratio = "+ratio);

        return color;
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Points store pixel positions, so after a resize they are rebuilt from the stored history
     * with the new step and scale.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        setGraphSize(w, h);
        refresh();

        Log.d(TAG, "onSizeChanged w = "+w+ " h = "+h);
    }

    /**
     * Derives the plot area from the view size minus paddings and recomputes xStep and yScale;
     * e.g. graphWidth 600 with 4 samples gives xStep 200, placing points at x 0, 200, 400 and 600.
     */
    private void setGraphSize(int w, int h) {
        width = w;
        height = h;
        graphWidth = width - horizontalPadding * 2 - labelPadding * 2;
        graphHeight = height - topPadding - bottomPadding - 2;
        xStep = (historyCount == 0) ? 0.0f : (historyCount == 1) ? graphWidth : 1.0F * graphWidth / (historyCount - 1);
        yScale = 1.0F * graphHeight / maxValue;

        // Once a fill shader exists, it is rebuilt on every size change, because its endpoints
        // depend on graphHeight.
        if(gradientDirty || fillShader != null){
            updateFillGradient();
        }

        if(lineGradientDirty){
            updateLineGradient();
        }

    }

    /**
     * Fits a natural cubic spline to one coordinate sequence, using the list index as the curve
     * parameter, and returns one segment per gap between values. drawCurve calls it separately for
     * x and y. Needs at least two values.
     */
    private List<SplineSegment> computeSplines(List pointsList) {
        float[] a, b, c;
        int n = pointsList.size() - 1;
        a = new float[n + 1];
        b = new float[n + 1];
        c = new float[n + 1];

        // solve for a, b, and c
        a[0] = 0.5f;
        // Thomas algorithm for the tridiagonal system 2D0 + D1 = 3(p1-p0), D(i-1) + 4Di + D(i+1) =
        // 3(p(i+1)-p(i-1)), D(n-1) + 2Dn = 3(pn-p(n-1)), whose unknowns D are the slopes at each
        // point. The array a holds the reciprocals of the reduced diagonals: 0.5, then ≈ 0.286, ≈
        // 0.269.
        for (int i = 1; i < n; i++) {
            a[i] = 1f / (4f - a[i - 1]);
        }
        a[n] = 1f / (2f - a[n - 1]);
        // Forward sweep: b becomes the right-hand side after the sub-diagonal is eliminated,
        // scaled by the same reciprocal.
        b[0] = 3f * a[0] * ((Float)pointsList.get(1) - (Float)pointsList.get(0));
        for (int i = 1; i < n; i++) {
            b[i] = a[i] * (3f * ((Float)pointsList.get(i + 1) - (Float)pointsList.get(i - 1)) - b[i - 1]);
        }
        b[n] = a[n] * ((3f * ((Float)pointsList.get(n) - (Float)pointsList.get(n - 1))) - b[n - 1]);
        // Back substitution from the last slope leaves c[i] as the slope at point i.
        c[n] = b[n];
        for (int i = n - 1; i >= 0; i--) {
            c[i] = b[i] - a[i] * c[i + 1];
        }
        List splines_list = new LinkedList();
        // The four values passed are the constant, linear, quadratic and cubic coefficients of the
        // cubic on t in 0..1 that matches both endpoint values and slopes; c2 only feeds c3.
        for (int i = 0; i < n; i++) {
            float p0 = (Float)pointsList.get(i);
            float c0 = c[i];
            float c1 = 3f * ((Float)pointsList.get(i + 1) - (Float)pointsList.get(i)) - 2f * c[i] - c[i + 1];
            float c2 = 2f * ((Float)pointsList.get(i)-(Float)pointsList.get(i + 1)) + c[i];
            float c3 = c2 + c[i + 1];
            splines_list.add(new SplineSegment(this, p0, c0, c1, c3));
        }
        return splines_list;
    }

    /**
     * Only empties the point list; maxValue, yScale and the shaders keep their values.
     */
    public void clearPoints(){
        points.clear();
    }

    /**
     * Writes the first sample's time, and with two or more points the last sample's time, in
     * HH:mm, centered under each point and 12 dp below the baseline region.
     */
    private void drawDateLabels(Canvas canvas) {
        if (points.size() > 0) {
            GraphPoint firstPoint = points.get(0);
            textPaint.reset();
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(11.0f * density);
            Date date = new Date(firstPoint.timestamp);
            canvas.drawText(timeFormat.format(date), firstPoint.x + xOffset, height - bottomPadding +  density * 12.0f, textPaint);
            if (points.size() > 1) {
                GraphPoint endPoint = points.get(points.size() - 1);
                Date endDate = new Date(endPoint.timestamp);
                canvas.drawText(timeFormat.format(endDate), endPoint.x + xOffset, height - bottomPadding + density * 12.0f, textPaint);
            }
        }
    }

    /**
     * Skipped for a single point, so a lone sample shows only the end dot and its value.
     */
    private void drawStartPoint(Canvas canvas) {
        if (points.size() > 1) {
            GraphPoint head = points.get(0);
            textPaint.reset();
            textPaint.setColor(head.color);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(1.0f);
            textPaint.setAntiAlias(true);
            canvas.drawCircle(head.x + xOffset, graphHeight - head.y + yOffset, dotRadius, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(10.0f * density);
            String b = String.valueOf(head.value);
            Rect bounds = new Rect();
            textPaint.getTextBounds(b, 0, b.length(), bounds);
            // With center alignment, shifting left by the text width plus the dot radius keeps the
            // label clear of the dot; the 3 dp drop moves the baseline toward the dot's center.
            canvas.drawText(b, head.x + xOffset - bounds.width() - dotRadius, graphHeight - head.y + yOffset + 3.0f * density, textPaint);
        }
    }

    private void drawEndPoint(Canvas canvas) {
        if (points.size() > 0) {
            GraphPoint end = points.get(points.size() - 1);
            textPaint.reset();
            textPaint.setColor(end.color);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(1.0f);
            textPaint.setAntiAlias(true);
            canvas.drawCircle(end.x + xOffset, graphHeight - end.y + yOffset, dotRadius, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(10.0f * density);
            String b = String.valueOf(end.value);
            Rect bounds = new Rect();
            textPaint.getTextBounds(b, 0, b.length(), bounds);
            canvas.drawText(b, end.x + xOffset + bounds.width() + dotRadius, graphHeight - end.y + yOffset + 3.0f * density, textPaint);
        }
    }

    /**
     * One-pixel baseline just above the bottom padding; it runs from the horizontal padding on
     * each side, so it also spans the label padding.
     */
    private void drawAxis(Canvas canvas) {
        textPaint.reset();
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(1.0f);
        textPaint.setAntiAlias(true);
        textPaint.setColor(-6645094);
        canvas.drawLine(horizontalPadding, height - bottomPadding - 1, width - horizontalPadding, height - bottomPadding - 1, textPaint);
    }

    /**
     * More than two points are drawn as a sampled spline with both shaders. One or two points are
     * drawn as straight lines in the first point's color, or with the fill shader if one exists.
     */
    private void drawCurve(Canvas canvas){
        // If points exist
        if(points.size() > 0){
            if (points.size() > 2) { // Detect line or curve
                fillPaint.setShader(fillShader);
                strokePaint.setShader(lineShader);

                fillPath.reset();
                strokePath.reset();
                xPoints.clear();
                yPoints.clear();

                int pointCount = points.size();
                for (int i = 0; i < pointCount; i++) {
                    xPoints.add(Float.valueOf(points.get(i).x));
                    yPoints.add(Float.valueOf(graphHeight - points.get(i).y));
                }

                List xSplines;
                List ySplines;
                xSplines = computeSplines(xPoints);
                ySplines = computeSplines(yPoints);

                float xLast = 0.0F;
                fillPath.moveTo(((SplineSegment) xSplines.get(0)).evaluate(0.0F) + xOffset, ((SplineSegment) ySplines.get(0)).evaluate(0.0F) + yOffset);
                strokePath.moveTo(((SplineSegment) xSplines.get(0)).evaluate(0.0F) + xOffset, ((SplineSegment) ySplines.get(0)).evaluate(0.0F) + yOffset);
                int splineCount = xSplines.size();
                // Each segment is sampled at 12 evenly spaced t values; e.g. 5 points give 4
                // segments and 48 lineTo calls after the moveTo.
                int arraySize = 12;
                for (int i = 0; i < splineCount; i++) {
                    for (int j = 1; j <= arraySize; j++) {
                        float evalAmount = 1.0F * j / arraySize;
                        xLast = ((SplineSegment) xSplines.get(i)).evaluate(evalAmount);
                        float y = ((SplineSegment) ySplines.get(i)).evaluate(evalAmount);
                        // Keeps spline overshoot from dipping below the baseline.
                        if (y > graphHeight)
                            y = graphHeight;
                        fillPath.lineTo(xLast + xOffset, y + yOffset);
                        strokePath.lineTo(xLast + xOffset, y + yOffset);
                    }
                }
                // Drops to the baseline under the last sample and returns under the first, closing
                // the area the fill shader paints.
                fillPath.lineTo(xLast + xOffset, graphHeight + yOffset);
                fillPath.lineTo(((SplineSegment) xSplines.get(0)).evaluate(0.0F) + xOffset, graphHeight + yOffset);
                fillPath.close();
                canvas.drawPath(fillPath, fillPaint);
                canvas.drawPath(strokePath, strokePaint);
            } else { // draw line
                strokePaint.setShader(null);
                strokePaint.setColor(points.get(0).color);
                fillPaint.setShader(fillShader);
                // Without a fill shader yet, the area falls back to the first point's solid color.
                if (fillPaint.getShader() == null) {
                    fillPaint.setColor(points.get(0).color);
                }
                fillPath.reset();
                strokePath.reset();
                fillPath.moveTo(points.get(0).x + xOffset, graphHeight - points.get(0).y + yOffset);
                strokePath.moveTo(points.get(0).x +  xOffset, graphHeight - points.get(0).y + yOffset);
                for (int i = 1; i < points.size(); i++) {
                    fillPath.lineTo(points.get(i).x + xOffset, graphHeight - points.get(i).y + yOffset);
                    strokePath.lineTo(points.get(i).x + xOffset, graphHeight - points.get(i).y + yOffset);
                }
                fillPath.lineTo(points.get(points.size() - 1).x + xOffset, graphHeight + yOffset);
                fillPath.lineTo(points.get(0).x + xOffset, graphHeight + yOffset);
                fillPath.close();
                canvas.drawPath(fillPath, fillPaint);
                canvas.drawPath(strokePath, strokePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * A null list is ignored; otherwise every element must be a PmSample.
     */
    public void setStatusHistory(List statusHistory) {
        if(statusHistory != null){
            clearPoints();
            this.statusHistory = statusHistory;
            historyCount = this.statusHistory.size();
            for(int i = 0; i < this.statusHistory.size(); i++){
                PmSample pmSample = (PmSample)this.statusHistory.get(i);
                addPoint(pmSample);
            }
            // Once laid out, xStep and the fill gradient follow the new count and peak at once.
            if (width > 0) { setGraphSize(width, height); refresh(); }
            invalidate();
        }

    }

    /**
     * Rebuilds the points with the current xStep and yScale; does nothing until setStatusHistory
     * has received a list.
     */
    public void refresh(){
        if(statusHistory != null){
            clearPoints();
            for(int i=0;i<statusHistory.size();i++){
                PmSample pmSample = (PmSample)this.statusHistory.get(i);
                addPoint(pmSample);
            }
            invalidate();
        }
    }

    /**
     * Appends one sample at the next index. Value and height use the sample clamped to 999, while
     * the color uses it clamped to 500; e.g. 1200 is stored as 999 and colored as 500.
     */
    private void addPoint(PmSample statusRecord){
        int pm25 = (statusRecord).pm25;

        pm25 = pm25 > 999 ? 999 : pm25;

        // A new peak shrinks yScale, and earlier points are rescaled by new over old scale,
        // truncated. With graphHeight 300, a peak rising from 100 to 150 moves the scale from 3 to
        // 2 and y 240 to 160.
        if(pm25 > maxValue){
            maxValue = pm25;
            gradientDirty = true;

            float oldYScale = yScale;
            yScale = 1.0F * graphHeight / maxValue;

            for (GraphPoint point : points) {
                point.y = (int)(point.y * (yScale/oldYScale));
            }

        }

        int x = (int)(points.size() * xStep);
        int y = (int)(yScale * pm25);

        GraphPoint point = new GraphPoint(this);
        point.value = pm25;
        point.x = x;
        point.y = y;
        point.timestamp = (statusRecord).time;
        point.color = colorForValue(pm25 > 500 ? 500 : pm25);

        points.add(point);

        Log.d(TAG, point.toString());

        lineGradientDirty = true;
        updateLineGradient();
    }

    /**
     * Horizontal gradient from the first point's x to the last, with the point colors spread
     * evenly since no positions are given. With two or fewer points, lineGradientDirty stays set.
     */
    private void updateLineGradient() {
        if(this.points.size() > 2){
            lineShader = new LinearGradient(xOffset + 0 , 0, (points.size() - 1) * xStep + xOffset, 0, getColorArray(), null, Shader.TileMode.CLAMP);
            lineGradientDirty = false;
        }
    }

    /**
     * Vertical gradient with a stop at each threshold below the current peak, as a fraction of
     * that peak, ending in the peak point's color. E.g. peak 100 puts gradientColors[0], [0], [1]
     * and the peak color at 0, 0.2, 0.75 and 1. With no points, both ends are gradientColors[0].
     */
    private void updateFillGradient() {
        int[] colors;
        float[] positions;

        int maxValue = 0;
        int maxColor = gradientColors[0];
        if (points != null && points.size() > 0 ){
            for(GraphPoint point:points){
                if(point.value > maxValue){
                    maxValue = point.value;
                    maxColor = point.color;
                }
            }
        }

        if(maxValue > thresholds[3]){
            colors = new int[]{gradientColors[0], gradientColors[0], gradientColors[1], gradientColors[2],gradientColors[3], maxColor};
            positions = new float[]{0.0f, thresholds[0]/ maxValue, thresholds[1]/ maxValue, thresholds[2]/ maxValue, thresholds[3]/ maxValue, 1.0f};
        }else if(maxValue > thresholds[2]){
            colors = new int[]{gradientColors[0], gradientColors[0], gradientColors[1], gradientColors[2], maxColor};
            positions = new float[]{0.0f, thresholds[0]/ maxValue, thresholds[1]/ maxValue, thresholds[2]/ maxValue, 1.0f};

        }else if( maxValue > thresholds[1]){
            colors = new int[]{gradientColors[0], gradientColors[0], gradientColors[1], maxColor};
            positions = new float[]{0.0f, thresholds[0]/ maxValue, thresholds[1]/ maxValue, 1.0f};
        }else if(maxValue > thresholds[0]){
            colors = new int[]{gradientColors[0], gradientColors[0], maxColor};
            positions = new float[]{0.0f, thresholds[0]/ maxValue, 1.0f};
        }else{
            colors = new int[]{gradientColors[0], maxColor};
            positions = new float[]{0.0f, 1.0f};
        }

        // Runs from the baseline (position 0) up to the plot top (position 1).
        fillShader = new LinearGradient(xOffset,  graphHeight + yOffset, xOffset, yOffset, colors, positions, Shader.TileMode.CLAMP);

        gradientDirty = false;
    }

}
