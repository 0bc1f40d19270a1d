// Stand-in for MPAndroidChart's ValueFormatter (not served by any registry): turns a value into the text drawn for it.
package com.github.mikephil.charting.formatter;

public class ValueFormatter {
    /** Whole numbers without a decimal part, others as Java prints them. */
    public String getFormattedValue(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
