// Stand-in for MPAndroidChart 2.1.x PercentFormatter: one decimal and " %", e.g. 12.5 -> "12.5 %".
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
