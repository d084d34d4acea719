// Stand-in for MPAndroidChart 2.1.x ChartData: x labels plus data sets; the value text setters
// apply to every set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<String> xVals;
    private final List<T> dataSets = new ArrayList<>();

    /**
     * Unlike MPAndroidChart, this throws no IllegalArgumentException when a data set has more
     * entries than there are x labels.
     */
    public ChartData(List<String> xVals, T dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        dataSets.add(dataSet);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public void setValueFormatter(ValueFormatter f) {
        for (T s : dataSets) s.setValueFormatter(f);
    }

    public void setValueTextSize(float size) {
        for (T s : dataSets) s.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (T s : dataSets) s.setValueTextColor(color);
    }
}
