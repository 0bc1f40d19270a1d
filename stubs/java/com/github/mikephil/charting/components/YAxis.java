// Stand-in for MPAndroidChart's YAxis (not served by any registry): the minimum the bars start from (NaN: from the data).
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    private float axisMinimum = Float.NaN;

    public float getAxisMinimum() { return axisMinimum; }

    public void setAxisMinimum(float axisMinimum) { this.axisMinimum = axisMinimum; }
}
