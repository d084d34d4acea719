// Stand-in for MPAndroidChart 2.1.x LineChart: draws each set as a polyline with its points,
// formatted values above them and the x labels along the bottom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Empty here; MPAndroidChart fills the plot area's background when this is on.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * Ignored here, as are scaling and pinch zoom below; in MPAndroidChart these switch those
     * gestures on or off.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    @Override
    protected void drawData(Canvas canvas, LineData data) {
        float d = getResources().getDisplayMetrics().density, pad = 24 * d;
        float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        List<String> xVals = data.getXVals();
        int n = Math.max(xVals.size() - 1, 1);
        // Only the left axis's maximum is read, and no y labels or grid lines are drawn, unlike
        // MPAndroidChart, which draws both by default.
        float max = axisLeft.getAxisMaxValue();
        if (Float.isNaN(max)) {
            max = 0;
            for (LineDataSet s : data.getDataSets()) for (Entry e : s.getYVals()) max = Math.max(max, e.getVal());
        }
        if (max <= 0) max = 1;
        paint.setColor(xAxis.getTextColor());
        for (int i = 0; i < xVals.size(); i++) canvas.drawText(xVals.get(i), pad + i * w / n, getHeight() - 6 * d, paint);
        for (LineDataSet s : data.getDataSets()) {
            Path path = new Path();
            List<Entry> entries = s.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = pad + e.getXIndex() * w / n, y = pad + h - e.getVal() / max * h;
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(s.getCircleColor());
                canvas.drawCircle(x, y, s.getCircleSize() * d / 2, paint);
                paint.setColor(s.getValueTextColor());
                paint.setTextSize(s.getValueTextSize() * d);
                canvas.drawText(s.format(e.getVal()), x, y - 6 * d, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(s.getLineWidth() * d);
            paint.setColor(s.getColor(0));
            canvas.drawPath(path, paint);
        }
    }
}
