/*
 * Formats chart values as whole numbers, the same way as FetchReportIntFormatter14.
 */
package torbelor.scangrid.threads

import com.github.mikephil.charting.formatter.ValueFormatter

@Suppress("DEPRECATION")
class FetchReportIntFormatter7 : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        // The fraction is cut off, so 7.6 becomes "7".
        return value.toInt().toString()
    }
}
