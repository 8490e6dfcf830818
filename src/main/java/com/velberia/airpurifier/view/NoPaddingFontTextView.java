/*
 * Applies a typeface chosen by a float attribute from the FontText styleable set. A value of 1
 * selects the app's light typeface, 2 selects the thin one, and anything else keeps the default.
 * The draw, measure and listener overrides only pass through to TextView.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galbemex.StyleableAttrs;
import com.galbemex.app.AppHolder;

public class NoPaddingFontTextView extends TextView {

    public NoPaddingFontTextView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        TypedArray localTypedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.FontText);
        // Reads index 0 of the styleable array, defaulting to 0 when the attribute is absent. The
        // array is recycled right after, since only this value is needed.
        float style = localTypedArray.getFloat(0, 0);
        localTypedArray.recycle();
        try {
            if (style == 1){
                setTypeface(AppHolder.getInstance().getApp().getLightTypeface());
            }else if(style == 2){
                setTypeface(AppHolder.getInstance().getApp().getThinTypeface());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setOnSystemUiVisibilityChangeListener(OnSystemUiVisibilityChangeListener l) {
        super.setOnSystemUiVisibilityChangeListener(l);
        if (getVisibility() == View.VISIBLE){

        }else {

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
