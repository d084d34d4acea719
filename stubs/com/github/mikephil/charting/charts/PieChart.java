// Stand-in for MPAndroidChart 2.1.x PieChart: draws one arc per entry in the set's colours, the
// formatted values (as percentages of the total when setUsePercentValues(true)) and the centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private String centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setCenterText(String text) {
        centerText = text == null ? "" : text;
    }

    public String getCenterText() {
        return centerText;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextSize(float sizeDp) {
        centerTextSize = sizeDp;
    }

    /**
     * Empty here, as are the hole, transparent-circle, centre-text and rotation switches below;
     * MPAndroidChart draws a centre hole by default.
     */
    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setHoleColorTransparent(boolean enabled) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setHoleRadius(float percent) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setRotationAngle(float angle) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    @Override
    protected void drawData(Canvas canvas, PieData data) {
        float d = getResources().getDisplayMetrics().density, cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.9f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        PieDataSet s = data.getDataSet();
        // Slices start at angle 0, the three o'clock position, whatever setRotationAngle was
        // given; MPAndroidChart starts at its rotation angle, 270 by default.
        float total = 0, angle = 0;
        for (Entry e : s.getYVals()) total += e.getVal();
        for (int i = 0; i < s.getEntryCount(); i++) {
            float v = s.getYVals().get(i).getVal(), sweep = total == 0 ? 0 : 360 * v / total;
            paint.setColor(s.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            double mid = Math.toRadians(angle + sweep / 2);
            paint.setColor(s.getValueTextColor());
            paint.setTextSize(s.getValueTextSize() * d);
            String text = s.format(usePercentValues && total != 0 ? v / total * 100 : v);
            canvas.drawText(text, cx + (float) Math.cos(mid) * r * 0.7f, cy + (float) Math.sin(mid) * r * 0.7f, paint);
            angle += sweep;
        }
        paint.setColor(centerTextColor);
        paint.setTextSize(centerTextSize * d);
        String[] lines = centerText.split("\n");
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], cx, cy + (i - (lines.length - 1) / 2f) * centerTextSize * d * 1.2f, paint);
        }
    }
}
