// Stand-in for MPAndroidChart's BarChart (not served by any registry): draws one plain bar per entry, in its colour, with its value text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.*;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.*;
import com.github.mikephil.charting.data.*;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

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

    // Values are always drawn above the bars; no zoom, shadow or animation: bars fill their slots, drawn whole at once.
    public void setDrawValueAboveBar(boolean above) { }

    public void setFitBars(boolean fit) { }

    public void setPinchZoom(boolean enabled) { }

    public void setDrawBarShadow(boolean enabled) { }

    public void animateY(int durationMillis) { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without data this stub draws nothing, while MPAndroidChart draws its no-data text.
        if (data == null) return;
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
        float dp = getResources().getDisplayMetrics().density;
        // Only the x labels take room here; the legend and both y axes are never drawn, though
        // MPAndroidChart's BarChart draws them and has them enabled by default.
        float top = 24 * dp, bottom = getHeight() - (xAxis.isEnabled() ? 16 * dp : 0);
        float slot = (float) getWidth() / count, scale = (bottom - top) / Math.max(max - min, 1e-6f);
        paint.setTextAlign(Paint.Align.CENTER);
        int i = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (int j = 0; j < set.getEntries().size(); j++, i++) {
                BarEntry e = set.getEntries().get(j);
                float left = (i + 0.1f) * slot, right = (i + 0.9f) * slot, barTop = bottom - (e.getY() - min) * scale;
                paint.setColor(set.getColor(j));
                canvas.drawRect(left, barTop, right, bottom, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(set.getValueTextSize() * dp);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), (left + right) / 2, barTop - 4 * dp, paint);
                }
                paint.setColor(Color.DKGRAY);
                paint.setTextSize(12 * dp);
                if (xAxis.isEnabled()) {
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()), (left + right) / 2, getHeight() - 4 * dp, paint);
                }
            }
        }
        if (description.isEnabled() && description.getText() != null) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - 4 * dp, 16 * dp, paint);
        }
    }
}
