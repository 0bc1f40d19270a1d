/*
 * Formats chart values as whole numbers for display.
 */
package torbelor.scangrid.threads

import com.github.mikephil.charting.formatter.ValueFormatter

@Suppress("DEPRECATION")
class FetchReportIntFormatter14 : ValueFormatter() {

    @Suppress("SpellCheckingInspection")
    override fun getFormattedValue(value: Float): String {
        // This truncates toward zero rather than rounding, so 2.9 shows as "2" and -2.9 as "-2".
        return value.toInt().toString()
    }
}
