// Stand-in for MPAndroidChart's XAxis (not served by any registry): keeps the label formatter and whether labels sit above or below the bars.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private ValueFormatter valueFormatter = new ValueFormatter();
    private XAxisPosition position = XAxisPosition.TOP;

    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueFormatter(ValueFormatter valueFormatter) { this.valueFormatter = valueFormatter; }

    public XAxisPosition getPosition() { return position; }

    public void setPosition(XAxisPosition position) { this.position = position; }

    /** Each bar gets its own label in the stand-in, so the count is not needed. */
    public void setLabelCount(int count) { }
}
