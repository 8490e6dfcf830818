/*
 * Circle view painted with its RippleBackground's paint, sized from the shorter side and shrunk by
 * the owner's inset.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class RippleView extends View {
    final RippleBackground owner;

    public RippleView(RippleBackground rippleBackground, Context context) {
        super(context);
        this.owner = rippleBackground;
        // The ripple stays hidden until it is shown.
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centre is (radius, radius), so a 200 by 300 view draws around (100, 100), touching the
        // top and left edges.
        int radius = Math.min(getWidth(), getHeight()) / 2;
        canvas.drawCircle(radius, radius, radius - owner.inset, owner.paint);
    }
}
