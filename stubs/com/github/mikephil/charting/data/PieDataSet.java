// Stand-in for MPAndroidChart 2.1.x PieDataSet: the slices of a pie (slice styling is ignored).
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float degrees) {
    }

    public void setSelectionShift(float shift) {
    }
}
