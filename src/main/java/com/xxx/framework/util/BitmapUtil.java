package com.xxx.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {
  private BitmapUtil() {
  }

  /**
   * 截屏
   */
  public static Bitmap captureView(View v) {

    Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    v.draw(c);
    return b;
  }

  public static byte[] toPngBytes(Bitmap source, boolean recycle) {
    byte[] ret;

    ByteArrayOutputStream output = new ByteArrayOutputStream();

    source.compress(Bitmap.CompressFormat.PNG, 100, output);
    if (recycle) {
      source.recycle();
    }
    ret = output.toByteArray();

    try {
      output.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ret;
  }

  public static byte[] toJpegBytes(Bitmap source, boolean recycle) {
    byte[] ret;
    ByteArrayOutputStream output = new ByteArrayOutputStream();

    int quality = 100;
    while (quality == 100 || output.toByteArray().length / 1024f > 200 && quality >= 0) {
      output.reset();
      source.compress(Bitmap.CompressFormat.JPEG, quality, output);
      quality -= 10;
    }

    if (recycle) {
      source.recycle();
    }
    ret = output.toByteArray();

    try {
      output.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ret;

  }

  public static byte[] createThumbnail(Bitmap bitmap, boolean recycle) {
    byte[] ret = null;

    long timeStart = System.currentTimeMillis();

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
    if (recycle) {
      bitmap.recycle();
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    options.inSampleSize = 1;

    Logger.info(BitmapUtil.class, "getThumbnailForWeixin time1: " + (System.currentTimeMillis() - timeStart));
    do {
      options.inSampleSize *= 2;
      BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, options);
    } while (options.outWidth * options.outHeight > 32 * 1024);

    options.inJustDecodeBounds = false;

    Bitmap b = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, options);
    Logger.info(BitmapUtil.class, "getThumbnailForWeixin time2: "+ (System.currentTimeMillis() - timeStart));
    if (null == b) {
      Logger.error(BitmapUtil.class, "getThumbnailForWeixin error b == null");
    } else {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      b.compress(Bitmap.CompressFormat.JPEG, 80, baos);
      ret = baos.toByteArray();

      try {
        baos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return ret;
  }

  public static Bitmap appendVertically(Bitmap top, Bitmap bottom) {
    int topWidth = top.getWidth();
    int topHeight = top.getHeight();
    int bottomWidth = bottom.getWidth();
    int bottomHeight = bottom.getHeight();

    int maxWidth = Math.max(topWidth, bottomWidth);

    Bitmap joinBitmap = Bitmap.createBitmap(maxWidth, topHeight + bottomHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(joinBitmap);
    canvas.drawColor(Color.WHITE);

    canvas.drawBitmap(top, (maxWidth - top.getWidth()) / 2, 0, null);

    canvas.drawBitmap(bottom, (maxWidth - bottom.getWidth()) / 2, topHeight, null);
    return joinBitmap;
  }

  public static Bitmap decodeResource(Context c, int resId) {
    return BitmapFactory.decodeResource(c.getResources(), resId);
  }

}
