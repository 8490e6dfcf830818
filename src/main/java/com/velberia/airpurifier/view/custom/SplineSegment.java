package com.velberia.airpurifier.view.custom;

/**
 * One cubic piece of ShaderOnlyGraphView's spline, for one coordinate: a + b*u + c*u^2 + d*u^3,
 * with u running from 0 at one sample to 1 at the next.
 */
class SplineSegment {
    final ShaderOnlyGraphView view;
    final float a, b, c, d;

    SplineSegment(ShaderOnlyGraphView view, float a, float b, float c, float d) {
        this.view = view;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    float evaluate(float u) {
        return a + u * (b + u * (c + u * d));
    }
}
