// Stand-in for MPAndroidChart's PieChart (not served by any registry): draws one plain slice per entry, in its colour, with its label and value text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.*;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.*;

public class PieChart extends View {
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private CharSequence centerText;

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieData getData() { return data; }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** Kept but not drawn. */
    public Description getDescription() { return description; }

    public void setCenterText(CharSequence text) {
        centerText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        float total = 0f;
        for (PieEntry e : set.getEntries()) total += e.getY();
        if (total <= 0f) return;
        float dp = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setTextAlign(Paint.Align.CENTER);
        float start = -90f;
        for (int i = 0; i < set.getEntries().size(); i++) {
            PieEntry e = set.getEntries().get(i);
            float sweep = e.getY() / total * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            if (set.isDrawValuesEnabled()) {
                double mid = Math.toRadians(start + sweep / 2);
                float x = cx + (float) Math.cos(mid) * r * 0.72f, y = cy + (float) Math.sin(mid) * r * 0.72f;
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(set.getValueTextSize() * dp);
                if (e.getLabel() != null) canvas.drawText(e.getLabel(), x, y, paint);
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), x, y + paint.getTextSize(), paint);
            }
            start += sweep;
        }
        // The white centre circle appears only when centre text is set, at 40% of the radius;
        // MPAndroidChart's PieChart draws its hole by default, with or without centre text.
        if (centerText != null) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r * 0.4f, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(14 * dp);
            canvas.drawText(centerText.toString(), cx, cy + 5 * dp, paint);
        }
    }
}
