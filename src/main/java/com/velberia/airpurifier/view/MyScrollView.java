/*
 * Lets horizontal drags reach child views while keeping vertical scrolling. onInterceptTouchEvent
 * sums the absolute x and y movement since the last down event. Once the horizontal sum is larger
 * and over 10 px, it declines to intercept; otherwise ScrollView decides as usual. onTouchEvent
 * reads coordinates, but its result comes only from ScrollView.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {

        super(context);

    }

    public MyScrollView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    /**
     * The last position and running totals, reset on each down event so every gesture starts from
     * zero.
     */
    private float lastX, lastY;
    private float curX,curY;

    private float accumDx,accumDy;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                accumDy = accumDx = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                curX = event.getX();
                curY = event.getY();
                // Absolute steps are summed, so back-and-forth motion still counts. Moves of (+6,
                // +1) then (+6, −1) give accumDx 12 and accumDy 2, which leaves the gesture with
                // the child.
                accumDx += Math.abs(curX - lastX);
                accumDy += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;

                // 横向累计距离大于纵向且超过10像素时不拦截
                if(accumDx > accumDy && accumDx > 10)
                {
                    // 将事件传递给子View去处理，对应View的onInterceptEvent方法
                    return false;
                }


                break;

        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getX();
                event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                float dx = Math.abs(x - 0.0F) + 0.0F;
                float dy = Math.abs(y - 0.0F) + 0.0F;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
