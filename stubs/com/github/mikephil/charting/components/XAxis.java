// Stand-in for MPAndroidChart 2.1.x XAxis: where the x labels go.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /**
     * Ignored here; the library keeps edge labels inside the chart.
     */
    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
