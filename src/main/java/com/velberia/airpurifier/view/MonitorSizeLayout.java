/*
 * RelativeLayout that watches its own measured height to report the soft keyboard to an
 * OnHoverStateListener. Each measure compares the spec height with the previous one: a drop of
 * more than 150dp calls onShow, and a rise of more than 150dp calls onHide. The new height is then
 * stored before normal measuring.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.xxx.framework.util.Logger;

public class MonitorSizeLayout extends RelativeLayout {

    private OnHoverStateListener keyBoardListener;
    int lastHeight = -1;
    private float density;

    public MonitorSizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setKeyBoardListener(OnHoverStateListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.info(getClass(), "jdoe onMeasure w: " + MeasureSpec.getSize(widthMeasureSpec) + " h: " + MeasureSpec.getSize(heightMeasureSpec));
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The first measure only records the height, and every later measure updates it, even for
        // small changes or when no listener is set. At density 3 the threshold is 450px, so going
        // from 1920 to 1100 calls onShow.
        if (lastHeight != -1) {
            // a height change of more than 150dp is treated as the soft keyboard showing or hiding
            if (lastHeight - height > 150 * density) {
                if (keyBoardListener != null)
                    keyBoardListener.onShow();
            }else if (height - lastHeight > 150 * density) {
                if (keyBoardListener != null)
                    keyBoardListener.onHide();
            }
        }
        lastHeight = height;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }
}
