// Stand-in for MPAndroidChart 2.1.x AxisBase: axis line and grid style.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {
    private int axisLineColor = Color.GRAY;
    private boolean drawAxisLine = true;

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /**
     * Grid settings are dropped here; MPAndroidChart keeps them to draw grids.
     */
    public void setGridColor(int color) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
