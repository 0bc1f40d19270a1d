// Stand-in for MPAndroidChart's BarChart (not served by any registry): keeps the data and settings it is given and draws one plain bar per entry with its value text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarData getData() { return data; }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public void setDrawValueAboveBar(boolean above) { drawValueAboveBar = above; }

    /** Bars always fill their slots here. */
    public void setFitBars(boolean fit) { }

    /** The stand-in takes no touches. */
    public void setPinchZoom(boolean enabled) { }

    /** The stand-in draws no shadow. */
    public void setDrawBarShadow(boolean enabled) { }

    /** No animation: the bars are drawn at full height at once. */
    public void animateY(int durationMillis) { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float dp = getResources().getDisplayMetrics().density;
        boolean autoMin = Float.isNaN(axisLeft.getAxisMinimum());
        float min = autoMin ? 0f : axisLeft.getAxisMinimum(), max = min;
        int count = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                count++;
                max = Math.max(max, e.getY());
                if (autoMin) min = Math.min(min, e.getY());
            }
        }
        if (count == 0) return;
        float labelHeight = xAxis.isEnabled() ? 16 * dp : 0;
        float top = (xAxis.getPosition() == XAxis.XAxisPosition.TOP ? labelHeight : 0) + 24 * dp;
        float bottom = getHeight() - (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? labelHeight : 0);
        float slot = (float) getWidth() / count;
        float range = Math.max(max - min, 1e-6f);
        paint.setTextAlign(Paint.Align.CENTER);
        int i = 0;
        for (IBarDataSet set : data.getDataSets()) {
            int j = 0;
            for (BarEntry e : set.getEntries()) {
                float left = i * slot + slot * 0.1f, right = (i + 1) * slot - slot * 0.1f;
                float barTop = bottom - (e.getY() - min) / range * (bottom - top);
                paint.setColor(set.getColor(j));
                canvas.drawRect(left, barTop, right, bottom, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(set.getValueTextSize() * dp);
                    float y = drawValueAboveBar ? barTop - 4 * dp : barTop + paint.getTextSize();
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), (left + right) / 2, y, paint);
                }
                if (xAxis.isEnabled()) {
                    paint.setColor(Color.DKGRAY);
                    paint.setTextSize(12 * dp);
                    float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? getHeight() - 4 * dp : 12 * dp;
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()), (left + right) / 2, y, paint);
                }
                i++;
                j++;
            }
        }
        if (description.isEnabled() && description.getText() != null) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - 4 * dp, top - 8 * dp, paint);
        }
    }
}
