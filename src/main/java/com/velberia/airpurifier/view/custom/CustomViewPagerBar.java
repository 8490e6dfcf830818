/*
 * Draws a pager indicator: a row of count equal circles, with a larger circle of radius times
 * selectedScale over the one at currentPosition. onMeasure sizes the view from count, radius,
 * spacing and padding. setCount changes the row length and requests a new layout. onPageScrolled
 * moves the highlight to the page nearest the scroll position and redraws only when that page
 * changes. Colors, radius, spacing and scale can come from the CircleFlowIndicator attributes.
 */
package com.velberia.airpurifier.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galbemex.StyleableAttrs;

public class CustomViewPagerBar extends View {

  private float radius = 10F;
  private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int currentPosition;
  private int offset = 0;
  private float spacing = 10F;
  private float selectedScale = 1.5F;
  private int count = 3;

  public CustomViewPagerBar(Context context) {
    super(context);
    setPaintStyles(Color.WHITE, Color.WHITE, 1, 1);
  }

  public CustomViewPagerBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Reads attribute indices 0 to 4: index 0 colors strokePaint (the enlarged dot) and index 1
    // colors fillPaint (every dot). Indices 2 to 4 override radius, spacing and scale, falling
    // back to the field defaults.
    TypedArray typedarray = context.obtainStyledAttributes(attrs, StyleableAttrs.CircleFlowIndicator);
    typedarray.getInt(8, 1);
    int unSelectedStrokeColor = typedarray.getColor(0, Color.WHITE);
    int selectedColor = typedarray.getColor(1, 1157627903);
    typedarray.getInt(7, 0);
    radius = typedarray.getDimension(2, radius);
    spacing = typedarray.getDimension(3, spacing);
    selectedScale = typedarray.getFloat(4, selectedScale);
    typedarray.recycle();
    setPaintStyles(unSelectedStrokeColor, selectedColor, 1, 1);
  }

  /**
   * If fillPaintStyle is 1, fillPaint fills; otherwise it strokes. If strokePaintStyle is 0,
   * strokePaint strokes; otherwise it fills. Both constructors pass 1, 1, so both paints fill.
   */
  private void setPaintStyles(int unSelectedStrokeColor, int selectedColor, int strokePaintStyle, int fillPaintStyle) {

    switch (fillPaintStyle) {
      case 1:
        fillPaint.setStyle(android.graphics.Paint.Style.FILL);
        break;

      default:
        fillPaint.setStyle(android.graphics.Paint.Style.STROKE);
        break;
    }

    fillPaint.setColor(selectedColor);

    switch (strokePaintStyle) {
      case 0:
        strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
        break;

      default:
        strokePaint.setStyle(android.graphics.Paint.Style.FILL);
        break;
    }

    strokePaint.setColor(unSelectedStrokeColor);
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int i;
    // Center-to-center distance; e.g. radius 10 and spacing 10 give 30, so with no left padding
    // the centers sit at 10, 40 and 70.
    float piece = (spacing + radius * 2.0F);
    int left = getPaddingLeft() ;
    for (i = 0; i < count; i++) {
      float dX = (left + radius) + i * piece;
      float dY = getPaddingTop() + radius;
      canvas.drawCircle(dX + 0.0F, dY, radius, fillPaint);
    }
    // Drawn after the row, so the enlarged dot covers the base dot at the same center.
    float position = (left + radius) + currentPosition * piece;
    float dX = position + 0.0F;
    float dY = getPaddingTop() + radius;
    canvas.drawCircle(dX, dY, radius *selectedScale, strokePaint);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // With no dots the view falls back to the default measurement.
    if (count > 0)
      setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    else
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  private int measureWidth(int pWidthMeasureSpec) {
    int width;
    int widthMode = android.view.View.MeasureSpec.getMode(pWidthMeasureSpec);
    int widthSize = android.view.View.MeasureSpec.getSize(pWidthMeasureSpec);
    // Dot diameters plus gaps plus padding, with one pixel added before truncation; e.g. 3 dots,
    // radius 10, spacing 10 and no padding give 20 + 60 + 1 = 81.
    width = (int) (getPaddingLeft() + getPaddingRight() + (count - 1) * spacing +  count * 2 * radius + 1.0F);

    // Only when the mode equals 0x80000000 is the result capped at the spec size; in any other
    // mode the content width is returned as is.
    return widthMode != 0x80000000 ? width : Math.min(width, widthSize);
  }

  private int measureHeight(int pHeightMeasureSpec) {
    int height;
    int heightMode = android.view.View.MeasureSpec.getMode(pHeightMeasureSpec);
    int heightSize = android.view.View.MeasureSpec.getSize(pHeightMeasureSpec);
    height = (int) (getPaddingTop() + getPaddingBottom() + 2.0F * radius + 1.0F);

    return heightMode != 0x80000000 ? height : Math.min(height, heightSize);
  }

  public void setCount(int count) {
    this.count = count;
    // Width depends on count, so layout must run again, not just drawing.
    requestLayout();
  }

  public void onPageScrollStateChanged(int i) {

  }

  public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

    // Rounds the fractional offset to pick the nearer page: page 1 with offset 0.6 highlights 2,
    // and with offset 0.4 it stays at 1.
    int position = Math.round(positionOffset) + page;
    if (position != currentPosition) {
      currentPosition = position;
      invalidate();
    }
  }

  public void onPageSelected(int i) {

  }
}
