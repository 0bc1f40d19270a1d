// Stand-in for MPAndroidChart's XAxis (not served by any registry): the formatter for the labels under the bars.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis extends ComponentBase {
    public enum XAxisPosition { BOTTOM }

    private ValueFormatter valueFormatter = new ValueFormatter();
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueFormatter(ValueFormatter valueFormatter) { this.valueFormatter = valueFormatter; }

    public XAxisPosition getPosition() { return position; }

    public void setPosition(XAxisPosition position) { this.position = position; }

    /** Each bar gets its own label here, so the count is not needed. */
    public void setLabelCount(int count) { }
}
