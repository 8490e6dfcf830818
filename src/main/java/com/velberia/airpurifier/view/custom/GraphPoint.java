package com.velberia.airpurifier.view.custom;

/**
 * One sample of ShaderOnlyGraphView: its PM2.5 value, its pixel position (y measured up from the
 * graph bottom), its time in milliseconds and its colour.
 */
class GraphPoint {
    final ShaderOnlyGraphView view;
    int value;
    int x;
    int y;
    long timestamp;
    int color;

    GraphPoint(ShaderOnlyGraphView view) {
        this.view = view;
    }

    @Override
    public String toString() {
        return "GraphPoint{value=" + value + ", x=" + x + ", y=" + y + ", timestamp=" + timestamp + "}";
    }
}
