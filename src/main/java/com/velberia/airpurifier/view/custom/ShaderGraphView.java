/*
 * Draws a PM2.5 history graph: up to the 72 newest samples as a smoothed, color-graded curve, an
 * optional outdoor curve behind it, a dashed projection, a value bubble at the newest point, time
 * labels and a legend. Callers pass lists through setStatusHistory and setOutdoorHistory, then
 * rebuildPoints turns the newest samples into GraphPoint pixel positions, matches each one to the
 * outdoor sample nearest in time, rescales the Y axis to the largest value, rebuilds the gradient
 * shaders and invalidates. onSizeChanged lays out graphRect and reruns rebuildPoints, so positions
 * computed before the first layout are replaced once the view has a size. onDraw only reads the
 * prepared points and shaders, smoothing them with computeSpline and sharing one textPaint and two
 * Path objects across its steps. setOutdoorHistory must come before rebuildPoints for outdoor
 * values to be matched, and setTimeLabel only takes effect once points exist.
 */
package com.velberia.airpurifier.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cm.base.log.Logger;
import com.galbemex.R;
import com.galbemex.data.PmSample;
import com.velberia.airpurifier.util.ColorBlender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ShaderGraphView extends View {
    private static final String TAG = "ShaderGraphView";
    /**
     * LEVEL_COLORS[k] is the exact color at value thresholds[k]; colorForValue blends linearly
     * between neighbouring entries, and updateFillShader uses the same entries as gradient stops,
     * so line and fill colors agree at each threshold.
     */
    private static final int LEVEL_COLORS[] = {
            0xFF1BC509,
            0xFFEBE300,
            0xFFFF9A16,
            0xFFE73816
    };
    /**
     * Breakpoints shared by colorForValue and updateFillShader; they must stay ascending so blend
     * ratios fall in 0..1 and fill gradient positions increase.
     */
    final float[] thresholds = {20, 75, 150, 250};
    /**
     * Margins, insets, radii and stroke widths are written in dp and replaced in place by pixel
     * values in scaleDimensions, which init runs once per construction; running it again would
     * scale them twice.
     */
    private int horizontalMargin = 16;
    private int topMargin = 30;
    private int bottomMargin = 20;
    private int graphInsetX = 16;
    private int graphInsetY = 30;
    /**
     * points holds GraphPoint objects oldest first, rebuilt by rebuildPoints; xValues and yValues
     * are scratch Float lists reused as spline input by both smooth-curve drawers.
     */
    private List points;
    private List xValues;
    private List yValues;
    /**
     * Pixels per sample step along X and per unit of PM2.5 value along Y; both are set by
     * layoutGraph, and rescaleAxis replaces segmentY once the largest value of the window is
     * known.
     */
    private float segmentX;
    private float segmentY;
    private float pointRadius = 2.5f;
    private float cursorRadius = 4.5f;
    private float dotRadius = 2.0f;
    private float statusStrokeWidth = 2.0f;
    private float outdoorStrokeWidth = 1.0f;
    private float legendStrokeWidth = 1.0f;
    /**
     * Floor for the Y divisor in layoutGraph, so a window whose maximum is still 0 gives a finite
     * segmentY.
     */
    private final int initialAxisMax = 1;
    /**
     * Plot area in view pixels; its bottom is the row drawBaseline draws on, and every point's
     * statusY and outdoorY is measured upward from that bottom.
     */
    private Rect graphRect = new Rect();
    /**
     * Window size: rebuildPoints keeps only this many of the newest samples.
     */
    private final int maxAxisX = 72;
    /**
     * Largest clamped status value or matched outdoor value in the window, raised by addPoint;
     * rescaleAxis divides the graph height by it.
     */
    private int maxAxisYDynamic = 1;
    /**
     * Set by rebuildPoints and addPoint and cleared by the update methods; lineShaderDirty stays
     * set while there are 2 points or fewer, because updateLineShader only builds a gradient for
     * more than 2.
     */
    private boolean lineShaderDirty;
    private boolean fillShaderDirty;
    private boolean axisDirty;
    /**
     * textPaint is shared by every overlay step, so each of them calls reset first to drop the
     * shader, dash effect, alignment and size left by the step before.
     */
    private Paint textPaint;
    private Paint statusLinePaint;
    private Paint outdoorLinePaint;
    private Paint statusFillPaint;
    private Paint outdoorFillPaint;
    private Shader lineShader;
    private Shader fillShader;
    /**
     * Shared by both curve drawers; each resets them before building, so the outdoor shape is gone
     * before the status curve is built.
     */
    private Path fillPath;
    private Path strokePath;
    private int viewWidth;
    private int viewHeight;
    private SimpleDateFormat timeFormat;
    /**
     * The lists are stored as given and read as PmSample lists; changes reach the graph only
     * through the next rebuildPoints.
     */
    private List statusHistory;
    private List outdoorHistory;
    private String timeLabel = "";
    /**
     * setProgress stores p / 720, so 360 gives 0.5; drawProjection draws a curved projection when
     * this is above 0 and a flat line otherwise.
     */
    private float progress;
    /**
     * Indexed by the placement chosen in drawCurrentCursor: 0 below-left, 1 above-left, 2
     * above-right, 3 below-right of the newest point.
     */
    private Drawable cursorDrawables[] = new Drawable[4];
    private Drawable pointDrawable;
    private float density;
    private Context context;

    public ShaderGraphView(Context context) {
        super(context);
        init(context);
    }

    public ShaderGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShaderGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // scaleDimensions must run before initPaints, because the stroke widths set on the paints
        // are read from fields it converts to pixels.
        this.context = context;
        scaleDimensions();
        initPaints();
        loadDrawables();
    }

    private void loadDrawables() {
        // pointDrawable is centered on the newest point under the cursor dot; the four cursor
        // drawables form the value bubble beside it.
        pointDrawable = context.getResources().getDrawable(R.drawable.graph_circle);
        cursorDrawables[0] = context.getResources().getDrawable(R.drawable.graph_cursor_rt);
        cursorDrawables[1] = context.getResources().getDrawable(R.drawable.graph_cursor_rb);
        cursorDrawables[2] = context.getResources().getDrawable(R.drawable.graph_cursor_lb);
        cursorDrawables[3] = context.getResources().getDrawable(R.drawable.graph_cursor_lt);
    }

    private void scaleDimensions() {
        // Float fields receive the rounded int from dp, so at density 3 a pointRadius of 2.5 dp
        // becomes 8 px, not 7.5.
        density = context.getResources().getDisplayMetrics().density;
        horizontalMargin = dp(density, horizontalMargin);
        topMargin = dp(density, topMargin);
        bottomMargin = dp(density, bottomMargin);
        graphInsetX = dp(density, graphInsetX);
        graphInsetY = dp(density, graphInsetY);
        pointRadius = dp(density, pointRadius);
        cursorRadius = dp(density, cursorRadius);
        dotRadius = dp(density, dotRadius);
        statusStrokeWidth = dp(density, statusStrokeWidth);
        outdoorStrokeWidth = dp(density, outdoorStrokeWidth);
        legendStrokeWidth = dp(density, legendStrokeWidth);
    }

    private static int dp(float density, float dp) {
        // Adds 0.5 before truncating, rounding to the nearest pixel: 2.0 dp at density 2.75 gives
        // 5.5 + 0.5 = 6.0, so 6 px.
        return (int) (dp * density + 0.5f);
    }

    private void layoutGraph(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // The area is the view minus margin and inset on each side horizontally, and minus top
        // margin, inset, bottom margin and one pixel vertically, so graphRect.bottom equals
        // viewHeight - bottomMargin - 1, the baseline row. At 1080x600 and density 3: left 96, top
        // 180, width 888, height 359, segmentX about 12.51.
        int left = horizontalMargin + graphInsetX;
        int top = topMargin + graphInsetY;
        int graphWidth = this.viewWidth - horizontalMargin * 2 - graphInsetX * 2;
        int graphHeight = this.viewHeight - topMargin - graphInsetY - bottomMargin - 1;
        graphRect.set(left, top, left + graphWidth, top + graphHeight);
        segmentX = 1.0f * graphRect.width() / (maxAxisX - 1); //X轴最大72个点，有71个间隔
        // This segmentY is provisional: maxAxisYDynamic is 0 before any rebuild, so the floor of 1
        // avoids a division by zero; the rebuild that onSizeChanged runs next replaces it through
        // rescaleAxis when the window holds a positive value.
        segmentY = 1.0f * graphRect.height() / Math.max(maxAxisYDynamic, initialAxisMax);

        Logger.d(TAG, "[" + Integer.toHexString(System.identityHashCode(ShaderGraphView.this)) + "]:calculateSize(" + width + "," +
                height + ") --> GRAPH_RECT = " + graphRect.toString() + " , segmen_x = " + segmentX + " , segmen_y = " +
                segmentY + " , MAX_AXIS_X = " + maxAxisX + " , MAX_AXIS_Y_DYNAMIC = " + maxAxisYDynamic);
    }


    private void initPaints() {
        statusFillPaint = new Paint();
        outdoorFillPaint = new Paint();
        statusLinePaint = new Paint();
        outdoorLinePaint = new Paint();
        textPaint = new Paint();
        fillPath = new Path();
        strokePath = new Path();
        points = new LinkedList();
        xValues = new LinkedList();
        yValues = new LinkedList();

        statusFillPaint.setAntiAlias(true);
        statusFillPaint.setColor(Color.WHITE);
        statusFillPaint.setStyle(Paint.Style.FILL);
        statusFillPaint.setStrokeWidth(1f);
        statusFillPaint.setAlpha(100 + 53); //不透明度 60%

        outdoorFillPaint.setAntiAlias(true);
        outdoorFillPaint.setColor(0xFFA5A5A5);
        outdoorFillPaint.setStyle(Paint.Style.FILL);
        outdoorFillPaint.setStrokeWidth(1f);
        outdoorFillPaint.setAlpha(15 + 23); //不透明度 15%

        statusLinePaint.setAntiAlias(true);
        statusLinePaint.setColor(Color.WHITE);
        statusLinePaint.setStyle(Paint.Style.STROKE);
        statusLinePaint.setStrokeJoin(Paint.Join.ROUND);
        statusLinePaint.setStrokeWidth(statusStrokeWidth);

        outdoorLinePaint.setAntiAlias(true);
        outdoorLinePaint.setColor(0xFFB2B2B2);
        outdoorLinePaint.setStyle(Paint.Style.STROKE);
        outdoorLinePaint.setStrokeJoin(Paint.Join.ROUND);
        outdoorLinePaint.setStrokeWidth(outdoorStrokeWidth);

        // Formats point.time as 24-hour hours and minutes in the default time zone for
        // drawTimeAxis.
        timeFormat = new SimpleDateFormat("HH:mm");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outdoor curve, its labels and the legend are drawn first and only while outdoor
        // history is set, so the status curve and its overlays paint over them; the cursor bubble
        // comes last and is never covered.
        if (hasOutdoorHistory()) {
            drawOutdoorCurve(canvas);
            drawValueLabels(canvas);
            drawLegend(canvas);
        }
        drawStatusCurve(canvas);
        drawProjection(canvas);
        drawBaseline(canvas);
        drawTimeAxis(canvas);
        drawTimeLabel(canvas);
        drawFirstValue(canvas);
        drawCurrentCursor(canvas);
    }

    /**
     * 按数值在各等级颜色之间插值
     */
    private int colorForValue(int value) {
        // Example: 47 lies in [20, 75), ratio (47 - 20) / 55 is about 0.49, so ColorBlender.blend
        // mixes LEVEL_COLORS[0] and [1] at 0.49; any value of 250 or more returns LEVEL_COLORS[3]
        // unblended.
        int color;
        if (value < thresholds[0]) { //<20
            color = LEVEL_COLORS[0];
        } else if (value >= thresholds[0] && value < thresholds[1]) {
            float ratio = 1.0f * (value - thresholds[0]) / (thresholds[1] - thresholds[0]);
            color = ColorBlender.blend(LEVEL_COLORS[0], LEVEL_COLORS[1], ratio);
        } else if (value >= thresholds[1] && value < thresholds[2]) {
            float ratio = 1.0f * (value - thresholds[1]) / (thresholds[2] - thresholds[1]);
            color = ColorBlender.blend(LEVEL_COLORS[1], LEVEL_COLORS[2], ratio);
        } else if (value >= thresholds[2] && value < thresholds[3]) {
            float ratio = 1.0f * (value - thresholds[2]) / (thresholds[3] - thresholds[2]);
            color = ColorBlender.blend(LEVEL_COLORS[2], LEVEL_COLORS[3], ratio);
        } else {
            color = LEVEL_COLORS[3];
        }
        return color;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged w = " + w + " h = " + h);
        // Layout must come first: addPoint multiplies by segmentX and segmentY and both shaders
        // read graphRect, so the rebuild recomputes every position and gradient for the new size.
        layoutGraph(w, h);
        rebuildPoints();
    }

    private void updateGradients() {
        // A shader is rebuilt only when its flag is set; rebuildPoints always marks the line
        // shader, and the fill shader is marked whenever the rebuild holds a positive value, since
        // the maximum restarts at 0.
        if (fillShaderDirty) {
            updateFillShader();
        }
        if (lineShaderDirty) {
            updateLineShader();
        }
    }

    /**
     * Fits a natural cubic spline through the values with the index as parameter: the forward
     * sweep (gamma, delta) and back substitution (D) solve a tridiagonal system for the slope D at
     * each knot, with zero curvature at both ends. Returns one segment per gap, n in all; segment
     * i runs from value i at u = 0 to value i + 1 at u = 1. It needs at least 2 values, and both
     * callers pass more than 2.
     */
    private List computeSpline(List points) {
        int n = points.size() - 1;
        float[] gamma = new float[n + 1];
        float[] delta = new float[n + 1];
        float[] D = new float[n + 1];
        int i;

        // First row 2·D0 + D1 = 3·(y1 - y0), normalised by its diagonal 2; interior rows are
        // D(i-1) + 4·D(i) + D(i+1) = 3·(y(i+1) - y(i-1)), and the last row mirrors the first with
        // diagonal 2.
        gamma[0] = 1.0f / 2.0f;
        for (i = 1; i < n; i++) { //中间轴
            gamma[i] = 1 / (4 - gamma[i - 1]);
        }
        gamma[n] = 1 / (2 - gamma[n - 1]);

        delta[0] = 3 * (((float) points.get(1)) - (float) points.get(0)) * gamma[0];
        for (i = 1; i < n; i++) { //中间轴
            delta[i] = (3 * (((float) points.get(i + 1)) - (float) points.get(i - 1)) - delta[i - 1]) * gamma[i];
        }
        delta[n] = (3 * (((float) points.get(n)) - (float) points.get(n - 1)) - delta[n - 1]) * gamma[n];

        // Back substitution from the last knot down to the first.
        D[n] = delta[n];
        for (i = n - 1; i >= 0; i--) { //中间轴
            D[i] = delta[i] - gamma[i] * D[i + 1];
        }

        List segments = new LinkedList();
        // Hermite form: a is the start value and b the start slope, and c and d make the segment
        // end at the next value with slope D[i+1]; for instance a + b + c + d simplifies to
        // points[i + 1].
        for (i = 0; i < n; i++) {
            float a = (float) points.get(i);
            float b = D[i];
            float c = 3 * (((float) points.get(i + 1)) - (float) points.get(i)) - 2 * D[i] - D[i + 1];
            float d = 2 * (((float) points.get(i)) - (float) points.get(i + 1)) + D[i] + D[i + 1];
            SplineSegment seg = new SplineSegment(a, b, c, d);
            segments.add(seg);
        }

        return segments;
    }

    public void clearPoints() {
        // Only empties points; the axis maximum, flags and shaders are left as they are for
        // rebuildPoints to handle.
        points.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setStatusHistory(List statusHistory) {
        // A null list is ignored and the previous history kept; an empty list is accepted and
        // gives an empty graph on the next rebuild.
        if (statusHistory != null) {
            this.statusHistory = statusHistory;
        }
    }

    public void setOutdoorHistory(List outdoorHistory) {
        // Null or empty lists are ignored, keeping the earlier outdoor history; only clearHistory
        // removes it.
        if (outdoorHistory != null && outdoorHistory.size() > 0) {
            this.outdoorHistory = outdoorHistory;
        }
    }

    public void rebuildPoints() {
        // Does nothing while statusHistory is null, so the existing points stay on screen.
        if (statusHistory != null) {
            clearPoints();
            maxAxisYDynamic = 0; //每次rebuild之前清零重新计算
            // Starts at the oldest sample of the newest maxAxisX: 100 samples start at 28 and add
            // indices 28..99, 72 points; 50 samples start at 0.
            for (int i = (statusHistory.size() > maxAxisX ? statusHistory.size() - maxAxisX : 0);
                 i < statusHistory.size(); i++) {
                addPoint((PmSample) statusHistory.get(i));
            }
            // Point colors come from the new points, so the line gradient is stale after every
            // rebuild.
            lineShaderDirty = true;
            // rescaleAxis runs before updateGradients so the fill gradient stops are placed
            // against the final maximum and scale.
            if (axisDirty) {
                rescaleAxis();
            }
            updateGradients();

            invalidate();
        }
    }

    public void clearHistory() {
        // Afterwards rebuildPoints does nothing and the old points keep drawing until new status
        // history is set; hasOutdoorHistory turns false, so the next draw skips the outdoor layer.
        statusHistory = null;
        outdoorHistory = null;
    }

    public boolean hasStatusHistory() {
        return statusHistory != null && statusHistory.size() > 0;
    }

    private void addPoint(PmSample pmSample) {
        // Plotted and printed values are clamped to 0..999: -5 becomes 0 and 1200 becomes 999.
        int currentValue = Math.min(pmSample.pm25, 999);      //最大999，最小0
        if (currentValue < 0) {
            currentValue = 0;
        }
        // Stays -1 only without outdoor history; the point then keeps outdoorValue and outdoorY at
        // their default 0.
        int outdoor = -1;
        if (hasOutdoorHistory()) {
            outdoor = findOutdoorValue(pmSample.time);
        }
        // Either the status or the matched outdoor value can raise the maximum, so after
        // rescaleAxis both curves fit under graphRect.top.
        if (currentValue > maxAxisYDynamic) {
            maxAxisYDynamic = currentValue;
            fillShaderDirty = true;
            axisDirty = true;
        }
        if (outdoor != -1 && outdoor > maxAxisYDynamic) {
            maxAxisYDynamic = outdoor;
            fillShaderDirty = true;
            axisDirty = true;
        }

        // y uses the segmentY in effect now. rescaleAxis recomputes it from the value afterwards if
        // the max changed during this rebuild.
        int x = Math.round(points.size() * segmentX);
        int y = Math.round(currentValue * segmentY);

        // Positions are offsets: xPos from graphRect.left (index 10 at segmentX 12.51 gives 125)
        // and statusY or outdoorY upward from graphRect.bottom; the drawers add them to left and
        // subtract them from bottom.
        GraphPoint p = new GraphPoint();
        p.statusValue = currentValue;
        p.xPos = x;
        p.statusY = y;
        if (hasOutdoorHistory()) {
            p.outdoorY = Math.round(outdoor * segmentY);
            p.outdoorValue = outdoor;
        }
        p.time = pmSample.time;
        // This color feeds the line gradient, the fill's top stop, the projection, the cursor and
        // the first-value dot.
        p.color = colorForValue(currentValue > 500 ? 500 : currentValue);
        points.add(p);
    }


    //计算新的Y轴比例
    private void rescaleAxis() {
        // Height divided by the maximum puts the largest value exactly on graphRect.top: height
        // 359 and maximum 150 give segmentY of about 2.39, so value 100 sits 239 px up. Runs only
        // when axisDirty, which addPoint sets only while raising the maximum above a value of at
        // least 0, so the divisor is positive.
        float oldSegmenY = segmentY;
        segmentY = 1.0f * graphRect.height() / maxAxisYDynamic;
        for (Object obj : points) {
            GraphPoint p = (GraphPoint) obj;
            p.statusY = Math.round(p.statusValue * segmentY);
            p.outdoorY = Math.round(p.outdoorValue * segmentY);
        }
        axisDirty = false;
        Logger.log(TAG, "MAX_AXIS_Y_DYNAMIC change by addOneShaderPoint --> MAX_AXIS_Y_DYNAMIC = " + maxAxisYDynamic + " ,segmen_y = " + segmentY);
    }

    private boolean hasOutdoorHistory() {
        return outdoorHistory != null && outdoorHistory.size() > 0;
    }

    private int findOutdoorValue(long timestamp) {
        // Linear scan for the outdoor sample nearest in time: for timestamp 1000 against times 900
        // and 1150 it picks 900 (difference 100 against 150). Ties keep the earlier entry because
        // the test is strict, null entries are skipped, 0 is returned when none qualifies, and the
        // value is not clamped.
        PmSample closestSample = null;
        int closestValue = 0;
        if (outdoorHistory != null) {
            long useDiff = Long.MAX_VALUE;
            for (Object sample : outdoorHistory) {
                PmSample pmSample = (PmSample) sample;
                if (pmSample == null) {
                    continue;
                }
                long diff = Math.abs(timestamp - pmSample.time);
                if (diff < useDiff) {
                    closestSample = pmSample;
                    useDiff = diff;
                    closestValue = closestSample.pm25;
                }
            }
        }
        return closestValue;
    }

    private void updateLineShader() {
        // Horizontal gradient from the first to the last point's x with one color per point,
        // evenly spaced because positions are null; point i sits at round(i · segmentX), so each
        // color lands on its own point, and CLAMP holds the end colors beyond them.
        if (points.size() > 2) {
            lineShader =
                    new LinearGradient(
                            graphRect.left,
                            0,
                            graphRect.left + (points.size() - 1) * segmentX,
                            0,
                            getColorArray(),
                            null,
                            Shader.TileMode.CLAMP);

            lineShaderDirty = false;
        }
    }

    /**
     * Vertical gradient from graphRect.bottom (position 0) to graphRect.top (position 1). Each
     * stop is placed at threshold / axisMax, the larger of maxVal and the Y axis max. For example,
     * maxVal and axisMax 100 give stops 0, 0.2, 0.75, 1.0
     * with colors L0, L0, L1, lastColor. Branch order guarantees maxVal > every threshold used, so
     * positions stay increasing and below 1.
     */
    private void updateFillShader() {
        int maxVal = 0;
        // lastColor becomes the color of the first point reaching the maximum, since ties don't
        // replace it; with no points it stays LEVEL_COLORS[0] and maxVal stays 0.
        int lastColor = LEVEL_COLORS[0];
        if (points != null && points.size() > 0) {
            for (Object obj : points) {
                GraphPoint point = (GraphPoint) obj;
                if (point.statusValue > maxVal) {
                    maxVal = point.statusValue;
                    lastColor = point.color;
                }
            }
        }

        // maxAxisYDynamic also counts outdoor values, so a higher outdoor peak pulls the stops
        // down: maxVal 100 with outdoor 200 gives stops 0, 0.1, 0.375, 0.5. Because segmentY is
        // height / maxAxisYDynamic, each stop lands at the pixel height of its threshold value.
        float axisMax = Math.max(maxVal, maxAxisYDynamic);
        int[] colors = null;
        float[] positions = null;

        if (maxVal > thresholds[3]) {
            colors = new int[]{LEVEL_COLORS[0], LEVEL_COLORS[0], LEVEL_COLORS[1], LEVEL_COLORS[2], LEVEL_COLORS[3], lastColor};
            positions = new float[]{0f, thresholds[0] / axisMax, thresholds[1] / axisMax, thresholds[2] / axisMax, thresholds[3] / axisMax, maxVal / axisMax};
        } else if (maxVal > thresholds[2]) {
            colors = new int[]{LEVEL_COLORS[0], LEVEL_COLORS[0], LEVEL_COLORS[1], LEVEL_COLORS[2], lastColor};
            positions = new float[]{0.0f, thresholds[0] / axisMax, thresholds[1] / axisMax, thresholds[2] / axisMax, maxVal / axisMax};
        } else if (maxVal > thresholds[1]) {
            colors = new int[]{LEVEL_COLORS[0], LEVEL_COLORS[0], LEVEL_COLORS[1], lastColor};
            positions = new float[]{0.0f, thresholds[0] / axisMax, thresholds[1] / axisMax, maxVal / axisMax};
        } else if (maxVal > thresholds[0]) {
            colors = new int[]{LEVEL_COLORS[0], LEVEL_COLORS[0], lastColor};
            positions = new float[]{0.0f, thresholds[0] / axisMax, maxVal / axisMax};
        } else {
            // A maximum of 20 or less gets a plain two-stop gradient from LEVEL_COLORS[0] at the
            // bottom to lastColor at the top of graphRect.
            colors = new int[]{LEVEL_COLORS[0], lastColor};
            positions = new float[]{0.0f, 1.0f};
        }

        // Runs from graphRect.bottom up to graphRect.top; CLAMP keeps lastColor above the
        // maximum's height.
        fillShader =
                new LinearGradient(
                        graphRect.left,
                        graphRect.bottom,
                        graphRect.left,
                        graphRect.top,
                        colors,
                        positions,
                        Shader.TileMode.CLAMP);
        fillShaderDirty = false;
    }

    private int[] getColorArray() {
        int[] colors = new int[points.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ((GraphPoint) points.get(i)).color;
        }
        return colors;
    }

    private void drawOutdoorCurve(Canvas canvas) {
        // Same construction as drawStatusCurve, but from outdoorY with the gray paints and no
        // shader; 1 or 2 points give straight segments instead of a spline.
        if (points.size() > 0) {
            if (points.size() > 2) {
                fillPath.reset();
                strokePath.reset();
                xValues.clear();
                yValues.clear();
                for (int i = 0; i < points.size(); ++i) {
                    xValues.add(Float.valueOf(((GraphPoint) points.get(i)).xPos));
                    // Stored as distance down from graphRect.top (height minus outdoorY), so
                    // adding graphRect.top later gives the screen y.
                    yValues.add((float) graphRect.height() - (((GraphPoint) points.get(i)).outdoorY));
                }
                //round1 计算X轴和Y轴的起点到终点的平滑曲线，此处X轴Y轴的起点都放在左上角，曲线方向与通常x轴向右，y轴向上的坐标系相反
                List xSplines = computeSpline(xValues);
                List ySplines = computeSpline(yValues);

                float x = graphRect.left + ((SplineSegment) xSplines.get(0)).evaluate(0);
                float y = graphRect.top + ((SplineSegment) ySplines.get(0)).evaluate(0);
                // Each spline segment is sampled at 12 even steps of u, so a full 72-point window
                // becomes 71 × 12 = 852 straight pieces.
                int sampleSteps = 12;
                //round2
                fillPath.moveTo(x, y);
                strokePath.moveTo(x, y);
                float lastX = 0f;
                float lastY = 0f;
                for (int i = 0; i <= xSplines.size() - 1; i++) {
                    for (int j = 1; j <= sampleSteps; j++) {
                        float u = j / (float) sampleSteps;
                        x = ((SplineSegment) xSplines.get(i)).evaluate(u);
                        y = ((SplineSegment) ySplines.get(i)).evaluate(u);
                        // Keeps spline overshoot from dipping below graphRect.bottom; overshoot
                        // above graphRect.top is left as is.
                        if (y > graphRect.height()) {
                            y = graphRect.height();
                        }
                        fillPath.lineTo(graphRect.left + x, graphRect.top + y);
                        strokePath.lineTo(graphRect.left + x, graphRect.top + y);
                        if (i == xSplines.size() - 1 && j == sampleSteps) { //X轴最后一个点后直接补充连接到Y轴最底部
                            lastX = graphRect.left + x;
                            lastY = graphRect.top + y;
                        }
                    }
                }

                //round3 闭合整个区域
                float lastYDown = graphRect.bottom;
                // Closes the fill down to graphRect.bottom under the last sample and back along
                // the bottom to under the first point.
                fillPath.lineTo(lastX, lastYDown);
                fillPath.lineTo(graphRect.left + ((SplineSegment) xSplines.get(0)).evaluate(0), lastYDown);//下方与起始点水平连线
                fillPath.close();

                //round4 绘制
                canvas.drawPath(fillPath, outdoorFillPaint);
                canvas.drawPath(strokePath, outdoorLinePaint);
            } else {
                // With 2 points this is one straight segment; a single point gives the stroke only
                // a moveTo, and the fill encloses no area.
                fillPath.reset();
                strokePath.reset();
                fillPath.moveTo(graphRect.left + ((GraphPoint) points.get(0)).xPos, graphRect.bottom - (((GraphPoint) points.get(0)).outdoorY));
                strokePath.moveTo(graphRect.left + ((GraphPoint) points.get(0)).xPos, graphRect.bottom - (((GraphPoint) points.get(0)).outdoorY));
                for (int i = 1; i < points.size(); i++) {
                    fillPath.lineTo(graphRect.left + ((GraphPoint) points.get(i)).xPos, graphRect.bottom - (((GraphPoint) points.get(i)).outdoorY));
                    strokePath.lineTo(graphRect.left + ((GraphPoint) points.get(i)).xPos, graphRect.bottom - (((GraphPoint) points.get(i)).outdoorY));
                }
                fillPath.lineTo(graphRect.left + ((GraphPoint) points.get(points.size() - 1)).xPos, graphRect.bottom);
                fillPath.lineTo(graphRect.left + ((GraphPoint) points.get(0)).xPos, graphRect.bottom);
                fillPath.close();
                canvas.drawPath(fillPath, outdoorFillPaint);
                canvas.drawPath(strokePath, outdoorLinePaint);
            }
        }
    }

    /**
     * Draws the status curve in the colors from the shaders: more than 2 points are smoothed with
     * parametric splines on x and y, fewer are joined with straight lines.
     */
    private void drawStatusCurve(Canvas canvas) {
        if (points.size() > 0) {
            if (points.size() > 2) {
                // Both shaders are set again on each draw because the branch for 2 points or fewer
                // clears the line shader.
                statusFillPaint.setShader(fillShader);
                statusLinePaint.setShader(lineShader);
                fillPath.reset();
                strokePath.reset();
                xValues.clear();
                yValues.clear();
                for (int i = 0; i < points.size(); ++i) {
                    xValues.add(Float.valueOf(((GraphPoint) points.get(i)).xPos));
                    // Distance down from graphRect.top, so the spline works in screen direction
                    // and graphRect.top is added back when sampling.
                    yValues.add((float) graphRect.height() - (((GraphPoint) points.get(i)).statusY));
                }
                //round1 计算X轴和Y轴的起点到终点的平滑曲线，此处X轴Y轴的起点都放在左上角，曲线方向与通常x轴向右，y轴向上的坐标系相反
                List xSplines = computeSpline(xValues);
                List ySplines = computeSpline(yValues);

                float x = graphRect.left + ((SplineSegment) xSplines.get(0)).evaluate(0);
                float y = graphRect.top + ((SplineSegment) ySplines.get(0)).evaluate(0);
                int sampleSteps = 12;
                //round2
                fillPath.moveTo(x, y);
                strokePath.moveTo(x, y);
                float lastX = 0f;
                float lastY = 0f;
                for (int i = 0; i <= xSplines.size() - 1; i++) {
                    for (int j = 1; j <= sampleSteps; j++) {
                        float u = j / (float) sampleSteps;
                        x = ((SplineSegment) xSplines.get(i)).evaluate(u);
                        y = ((SplineSegment) ySplines.get(i)).evaluate(u);
                        if (y > graphRect.height()) {
                            y = graphRect.height();
                        }
                        fillPath.lineTo(graphRect.left + x, graphRect.top + y);
                        strokePath.lineTo(graphRect.left + x, graphRect.top + y);
                        if (i == xSplines.size() - 1 && j == sampleSteps) { //X轴最后一个点后直接补充连接到Y轴最底部
                            lastX = graphRect.left + x;
                            lastY = graphRect.top + y;
                        }
                    }
                }

                //round3 闭合整个区域
                float lastYDown = graphRect.bottom;
                fillPath.lineTo(lastX, lastYDown);
                fillPath.lineTo(graphRect.left + ((SplineSegment) xSplines.get(0)).evaluate(0), lastYDown);//下方与起始点水平连线
                fillPath.close();

                //round4 绘制
                canvas.drawPath(fillPath, statusFillPaint);
                canvas.drawPath(strokePath, statusLinePaint);

                Logger.d(TAG, "[" + Integer.toHexString(System.identityHashCode(ShaderGraphView.this)) + "]:drawCurve , Shader = " + statusFillPaint.getShader() + "|" + statusLinePaint.getShader() + " ," +
                        "polygonPath = (" + (graphRect.left + ((SplineSegment) xSplines.get(0)).evaluate(0)) + "," +
                        (graphRect.top + ((SplineSegment) ySplines.get(0)).evaluate(0)) + ")|(" + lastX + "," + lastY + ")|(" + lastX + "," + lastYDown + ")|(" +
                        (graphRect.left + ((SplineSegment) xSplines.get(0)).evaluate(0)) + "," + lastYDown + ")");
            } else {
                // Only the >2 branch sets lineShader on statusLinePaint, so it is cleared here and
                // this color alone sets the stroke.
                statusLinePaint.setShader(null);
                statusLinePaint.setColor(((GraphPoint) points.get(0)).color);
                // The fill still takes the vertical gradient even when the stroke is a single flat
                // color.
                statusFillPaint.setShader(fillShader);
                fillPath.reset();
                strokePath.reset();
                fillPath.moveTo(graphRect.left + ((GraphPoint) points.get(0)).xPos, graphRect.bottom - (((GraphPoint) points.get(0)).statusY));
                strokePath.moveTo(graphRect.left + ((GraphPoint) points.get(0)).xPos, graphRect.bottom - (((GraphPoint) points.get(0)).statusY));
                for (int i = 1; i < points.size(); i++) {
                    fillPath.lineTo(graphRect.left + ((GraphPoint) points.get(i)).xPos, graphRect.bottom - (((GraphPoint) points.get(i)).statusY));
                    strokePath.lineTo(graphRect.left + ((GraphPoint) points.get(i)).xPos, graphRect.bottom - (((GraphPoint) points.get(i)).statusY));
                }
                fillPath.lineTo(graphRect.left + ((GraphPoint) points.get(points.size() - 1)).xPos, graphRect.bottom);
                fillPath.lineTo(graphRect.left + ((GraphPoint) points.get(0)).xPos, graphRect.bottom);
                fillPath.close();
                canvas.drawPath(fillPath, statusFillPaint);
                canvas.drawPath(strokePath, statusLinePaint);
            }
        }
    }

    public void setTimeLabel(String timeLabel) {
        // Ignored while there are no points, so call it after rebuildPoints; drawTimeLabel prints
        // it centered in the top margin.
        if (points.size() > 0) {
            this.timeLabel = timeLabel;
        }
    }

    public void setProgress(int p) {
        progress = 1.0f * p / 720;
        // No rebuild is needed: drawProjection reads progress at draw time.
        invalidate();
    }

    /**
     * Draws a dashed path from the newest point to the right edge of the graph, shaped by progress
     * and colored by the fill gradient.
     */
    private void drawProjection(Canvas canvas) {
        if (points.size() > 0) {
            GraphPoint point = (GraphPoint) points.get(points.size() - 1);
            // Needs room right of the newest point; with 72 points its x is round(71 · segmentX),
            // the graph width up to rounding.
            if (point.xPos < graphRect.width()) {
                textPaint.reset();
                textPaint.setAntiAlias(true);
                textPaint.setColor(point.color);
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setAlpha(100 + 70); //不透明度约 67%
                textPaint.setStrokeWidth(statusStrokeWidth);
                textPaint.setStrokeJoin(Paint.Join.ROUND);
                // Dashes of 15 px on and 10 px off, not scaled by density.
                DashPathEffect effects = new DashPathEffect(new float[]{15, 10}, 0);
                textPaint.setPathEffect(effects);
                Path path = new Path();
                if (progress > 0) {
                    // The path heads for the height of value 35 over a horizontal distance of
                    // progress times the graph width.
                    float width = (progress * (graphRect.width()));
                    float startX = graphRect.left + point.xPos;
                    float startY = graphRect.bottom - point.statusY;
                    float endX = graphRect.right;
                    float endY = graphRect.bottom - Math.round(segmentY * 35);
                    // If that distance ends before the right edge, the curve ends there and a flat
                    // dash continues at that height to the edge.
                    if (startX + width < endX) {
                        endX = startX + width;
                    } else {
                        // Otherwise the curve is cut at the right edge and its end pulled back
                        // toward the current level by the share of width past the edge: xPos 444
                        // of 888 with progress 1 gives width 888 and leftWidth 444, so endY sits
                        // halfway between the value-35 height and the point's height.
                        float dy = point.statusY - Math.round(segmentY * 35);
                        float leftWidth = width - (graphRect.width() - point.xPos);
                        endY = endY - ((dy * leftWidth) / width);
                    }
                    path.moveTo(startX, startY);
                    // Control point at 25% of the x distance and 95% of the y distance, so the
                    // curve nearly reaches the target height early and then flattens.
                    path.quadTo(startX + (endX - startX) * .25f, startY + (endY - startY) * .95f, endX, endY);
                    if (startX + width < graphRect.right) {
                        path.lineTo(graphRect.right, endY);
                    }
                } else {
                    // Progress of 0 or less: a flat dash at the current level out to the right
                    // edge.
                    float startX = graphRect.left + point.xPos;
                    float startY = graphRect.bottom - point.statusY;
                    float endX = graphRect.right;
                    path.moveTo(startX, startY);
                    path.lineTo(endX, startY);
                }
                // The shader replaces the paint color, so each dash takes the fill gradient's
                // color for its height; it is removed after drawing because textPaint is shared.
                if (fillShader != null) {
                    textPaint.setShader(fillShader);
                }
                canvas.drawPath(path, textPaint);
                textPaint.setShader(null);
            }
        }
    }

    private void drawBaseline(Canvas canvas) {
        textPaint.reset();
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(1f);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFF9A9A9A);
        // Spans the width between the horizontal margins on the row that equals graphRect.bottom.
        canvas.drawLine(horizontalMargin, viewHeight - bottomMargin - 1,
                viewWidth - horizontalMargin, viewHeight - bottomMargin - 1, textPaint);
    }

    /**
     * Marks the newest point with pointDrawable centered on it, a filled dot of cursorRadius in
     * the point's color, and a value bubble beside it.
     */
    private void drawCurrentCursor(Canvas canvas) {
        if (points.size() > 0) {
            GraphPoint point = (GraphPoint) points.get(points.size() - 1);
            float x = graphRect.left + point.xPos;
            float y = graphRect.bottom - point.statusY;
            float iw = pointDrawable.getIntrinsicWidth() * 1.0f / 2;
            pointDrawable.setBounds(Math.round(x - iw), Math.round(y - iw),
                    Math.round(x + iw), Math.round(y + iw));
            pointDrawable.draw(canvas);

            textPaint.reset();
            textPaint.setColor(point.color);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(1f);
            textPaint.setAntiAlias(true);
            canvas.drawCircle(x, y, cursorRadius, textPaint);

            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(14 * density);
            int w = cursorDrawables[0].getIntrinsicWidth();
            int h = cursorDrawables[0].getIntrinsicHeight();
            Rect rect;
            int type = 0;
            // When the point is higher above graphRect.bottom than a bubble is tall, the bubble
            // hangs below it, otherwise above; it goes left when a bubble width to the right would
            // pass the graph's right edge. All four drawables get the size of cursorDrawables[0].
            if (point.statusY > h) {
                if ((point.xPos + w) > graphRect.width()) {
                    rect = new Rect((int) (x - w), (int) y, (int) x, (int) (y + h));
                } else {
                    rect = new Rect((int) x, (int) y, (int) (x + w), (int) (y + h));
                    type = 3;
                }
            } else {
                if ((point.xPos + w) > graphRect.width()) {
                    rect = new Rect((int) (x - w), (int) (y - h), (int) x, (int) y);
                    type = 1;
                } else {
                    rect = new Rect((int) x, (int) (y - h), (int) (x + w), (int) y);
                    type = 2;
                }
            }
            cursorDrawables[type].setBounds(rect);
            cursorDrawables[type].setAlpha(100 + 70); //不透明度约 67%
            cursorDrawables[type].draw(canvas);

            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(21 * density);
            // The value's baseline sits on the bubble's vertical center; the 9 dp label goes 12 dp
            // lower at alpha 170.
            canvas.drawText(String.valueOf(point.statusValue), rect.centerX(), rect.centerY(), textPaint);
            textPaint.setTextSize(9 * density);
            textPaint.setAlpha(100 + 70);
            canvas.drawText("PM2.5", rect.centerX(), rect.centerY() + 12 * density, textPaint);
        }
    }

    private void drawFirstValue(Canvas canvas) {
        // With a single point the first point is also the newest, which drawCurrentCursor already
        // marks.
        if (points.size() > 1) {
            GraphPoint point = (GraphPoint) points.get(0);
            textPaint.reset();
            textPaint.setColor(point.color);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(1f);
            textPaint.setAntiAlias(true);
            canvas.drawCircle(graphRect.left + point.xPos, graphRect.bottom - point.statusY, pointRadius, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(10 * density);
            String str = String.valueOf(point.statusValue);
            Rect rect = new Rect();
            textPaint.getTextBounds(str, 0, str.length(), rect);
            // Right-aligned 3 dp left of the point; adding half the text height lowers the
            // baseline so the digits center on the point's height.
            canvas.drawText(str, graphRect.left + point.xPos - 3 * density, graphRect.bottom - point.statusY +
                    rect.height() / 2.0f, textPaint);
        }
    }

    private void drawTimeAxis(Canvas canvas) {
        if (points.size() > 0) {
            GraphPoint point = (GraphPoint) points.get(0);
            textPaint.reset();
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(11 * density);
            Date date = new Date(point.time);
            // Centered under the first point with its baseline 12 dp below the bottom margin line.
            canvas.drawText(timeFormat.format(date), graphRect.left + point.xPos, viewHeight - bottomMargin + 12 * density, textPaint);
            if (points.size() > 10) { //只显示超过10个点以上的最后一个点的时间
                point = (GraphPoint) points.get(points.size() - 1);
                date = new Date(point.time);
                canvas.drawText(timeFormat.format(date), graphRect.left + point.xPos, viewHeight - bottomMargin + 12 * density, textPaint);
            }
        }
    }

    /**
     * Prints timeLabel centered horizontally and centered vertically in the band above graphRect.
     */
    private void drawTimeLabel(Canvas canvas) {
        if (points.size() > 0) {
            textPaint.reset();
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(13 * density);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            canvas.drawText(timeLabel, viewWidth / 2, topMargin / 2 + baselineOffset(fontMetricsInt), textPaint);
        }
    }

    /**
     * Labels the outdoor curve's first and last points in gray, beside the status value labels
     * drawn later.
     */
    private void drawValueLabels(Canvas canvas) {
        if (points.size() > 0) {
            GraphPoint point = (GraphPoint) points.get(0);
            textPaint.reset();
            textPaint.setColor(0xFFA5A5A5);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(1f);
            textPaint.setAntiAlias(true);
            canvas.drawCircle(graphRect.left + point.xPos, graphRect.bottom - point.outdoorY, pointRadius, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(10 * density);
            String str = String.valueOf(point.outdoorValue);
            Rect rect = new Rect();
            textPaint.getTextBounds(str, 0, str.length(), rect);
            // When the outdoor and status labels are closer than one text height, the outdoor
            // label is pushed away by the same gap, doubling it: statusY 100 and outdoorY 106 with
            // text height 20 give offset 6, so the label is drawn at height 112.
            float offset = Math.abs(point.statusY - point.outdoorY);
            boolean b = offset < rect.height();
            if (b) {
                if (!(point.outdoorY > point.statusY)) {
                    offset = -offset;
                }
            } else {
                offset = 0f;
            }
            canvas.drawText(str, graphRect.left + point.xPos - 3 * density, graphRect.bottom - (point.outdoorY + offset) +
                    rect.height() / 2.0f, textPaint);
            // The last point's outdoor label sits 3 dp to its right, left-aligned, with no overlap
            // shift.
            if (points.size() > 1) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                point = (GraphPoint) points.get(points.size() - 1);
                canvas.drawCircle(graphRect.left + point.xPos, graphRect.bottom - point.outdoorY, pointRadius, textPaint);
                str = String.valueOf(point.outdoorValue);
                textPaint.getTextBounds(str, 0, str.length(), rect);
                canvas.drawText(str, graphRect.left + point.xPos + 3 * density, graphRect.bottom - point.outdoorY + rect.height() / 2.0f, textPaint);
            }
        }
    }

    /**
     * Draws a two-row legend above graphRect's right end: the indoor label in the newest point's
     * color and the outdoor label in gray above it, each with a dot and a short line.
     */
    private void drawLegend(Canvas canvas) {
        if (points.size() > 0) {
            textPaint.reset();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(1f);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(10 * density);
            String inLabel = "室内";
            String outLabel = "室外";
            float ovalPadding = dotRadius;
            float textPadding = 5 * density + dotRadius; //圆心到文字的距离
            float linePadding = 15 * density; //线的长度

            GraphPoint lastPoint = (GraphPoint) points.get(points.size() - 1);
            textPaint.setColor(lastPoint.color);
            Rect rect = new Rect();
            textPaint.getTextBounds(inLabel, 0, inLabel.length(), rect);
            // Both rows use the bounds of inLabel, so the labels start at the same x, ending flush
            // with graphRect.right.
            canvas.drawText(inLabel, graphRect.right - rect.width(), graphRect.top - rect.height(), textPaint); //文字坐标点处在文字左下角
            // A dot at top minus 1.5 text heights sits half a text height above the label's
            // baseline, textPadding left of the text.
            canvas.drawCircle(graphRect.right - rect.width() - textPadding, graphRect.top - rect.height() / 2.0f * 3, ovalPadding, textPaint);

            textPaint.setColor(0xFFA5A5A5);
            // The outdoor row is one text height plus 3 dp above the indoor row.
            canvas.drawText(outLabel, graphRect.right - rect.width(), graphRect.top - rect.height() - rect.height() - 3 * density, textPaint);
            canvas.drawCircle(graphRect.right - rect.width() - textPadding, graphRect.top - rect.height() - 3 * density - rect.height() / 2.0f * 3, ovalPadding, textPaint);

            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeJoin(Paint.Join.ROUND);
            textPaint.setStrokeWidth(legendStrokeWidth);
            textPaint.setColor(lastPoint.color);
            // Each legend line runs linePadding (15 dp) leftward from its dot's center at the
            // dot's height.
            canvas.drawLine(graphRect.right - rect.width() - textPadding - linePadding, graphRect.top - rect.height() / 2.0f * 3,
                    graphRect.right - rect.width() - textPadding, graphRect.top - rect.height() / 2.0f * 3, textPaint);

            textPaint.setColor(0xFFA5A5A5);
            canvas.drawLine(graphRect.right - rect.width() - textPadding - linePadding, graphRect.top - rect.height() - 3 * density - rect.height() / 2.0f * 3,
                    graphRect.right - rect.width() - textPadding, graphRect.top - rect.height() - 3 * density - rect.height() / 2.0f * 3, textPaint);
        }
    }

    private int baselineOffset(Paint.FontMetricsInt fontMetricsInt) {
        // Offset from a center line to the baseline: ascent -30, descent 8, leading 0 give 38 / 2
        // - 8 = 11, so drawing at centerY + 11 centers the ascent-to-descent box on centerY.
        return (fontMetricsInt.descent - fontMetricsInt.ascent) / 2 - (fontMetricsInt.descent - fontMetricsInt.leading);
    }

    /**
     * One cubic piece a + b·u + c·u² + d·u³ from computeSpline, valid for u in 0..1 and evaluated
     * in Horner form; evaluate(0) is a and evaluate(1) is the next knot's value.
     */
    class SplineSegment {
        float a, b, c, d;

        public SplineSegment(float a, float b, float c, float d) {
            this.a = a;
            this.b = b;
            this.c = c;
            this.d = d;
        }

        public float evaluate(float u) {
            return a + u * (b + u * (c + u * d));
        }
    }

    /**
     * A sample ready for drawing: statusValue clamped to 0..999, xPos from graphRect.left, statusY
     * and outdoorY upward from graphRect.bottom, outdoorValue 0 without outdoor history, time in
     * milliseconds as passed to Date, and color from colorForValue.
     */
    class GraphPoint {
        int statusValue;
        int xPos;
        int statusY;
        int outdoorY;
        int outdoorValue;
        long time;
        int color;
    }
}
