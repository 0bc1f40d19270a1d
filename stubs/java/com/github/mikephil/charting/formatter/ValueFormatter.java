// Stand-in for MPAndroidChart's ValueFormatter (not served by any registry): the text drawn for a value.
package com.github.mikephil.charting.formatter;

public class ValueFormatter {
    public String getFormattedValue(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
