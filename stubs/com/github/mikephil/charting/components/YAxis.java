// Stand-in for MPAndroidChart 2.1.x YAxis: label formatter and top value (NaN when automatic).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {
    private ValueFormatter valueFormatter;
    private float axisMaxValue = Float.NaN;

    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    /**
     * Gives the value set, or NaN; the library returns the computed axis maximum.
     */
    public float getAxisMaxValue() {
        return axisMaxValue;
    }
}
