// Stand-in for MPAndroidChart's DataSet (not served by any registry): entries with their colours and value text settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private int[] colors = {Color.rgb(64, 128, 192)};
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 10f;
    private ValueFormatter valueFormatter = new ValueFormatter();
    private boolean drawValues = true;

    /**
     * The label is dropped here, while MPAndroidChart's DataSet keeps it for its legend.
     */
    protected DataSet(List<T> entries, String label) { this.entries = entries; }

    public List<T> getEntries() { return entries; }

    public void setColors(int... colors) { this.colors = colors.clone(); }

    public int getColor(int index) { return colors[index % colors.length]; }

    public int getValueTextColor() { return valueTextColor; }

    public void setValueTextColor(int color) { valueTextColor = color; }

    /** In dp. */
    public float getValueTextSize() { return valueTextSize; }

    public void setValueTextSize(float size) { valueTextSize = size; }

    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    public boolean isDrawValuesEnabled() { return drawValues; }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }
}
