// Stand-in for MPAndroidChart 2.1.x LineDataSet: entries of one line with line and circle style.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    private float lineWidth = 1f, circleSize = 4f;
    private int circleColor;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
        circleColor = getColor(0);
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    /**
     * Hole and highlight colours are dropped, while MPAndroidChart keeps them for drawing.
     */
    public void setCircleColorHole(int color) {
    }

    public void setHighLightColor(int color) {
    }
}
