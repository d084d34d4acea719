// Stand-in for MPAndroidChart 2.1.x ValueFormatter: turns a chart value into the text shown.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
