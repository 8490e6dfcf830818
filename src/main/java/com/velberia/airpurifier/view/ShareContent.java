/*
 * Plain holder for a share's title, text, link and bitmaps.
 */
package com.velberia.airpurifier.view;

import android.graphics.Bitmap;

public class ShareContent {
    public String title;
    public String text;

    public String url;
    public Bitmap image;
    public Bitmap thumbnail;
}
