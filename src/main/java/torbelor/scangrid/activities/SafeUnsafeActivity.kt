/*
 * Lets the user pick a month and requests the safe/unsafe percentage report for it, with a
 * BarChart passed along with the request. Tapping the date label opens a month picker. A confirmed
 * pick updates the label, sets currentDate to the picked year, month and day, formats that date
 * and sends it with the stored user email through NetworkUtils while a progress bar shows.
 * currentDate goes into the instance-state bundle on save and is read back before the layout is
 * set, so a recreated activity keeps the last pick.
 */
package torbelor.scangrid.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.github.mikephil.charting.charts.BarChart
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import torbelor.scangrid.R
import torbelor.scangrid.customui.RackMonthPicker
import torbelor.scangrid.customui.listener.DateMonthDialogListener
import torbelor.scangrid.customui.listener.OnCancelMonthDialogListener
import torbelor.scangrid.threads.NetworkUtils
import torbelor.scangrid.threads.pojo.ReportSafeUnsafeRequest
import torbelor.scangrid.utils.Constants

class SafeUnsafeActivity : AppCompatActivity() {

    /**
     * Looked up once in onCreate and passed with every report request, so it is set before the
     * picker can fire.
     */
    lateinit var barChart: BarChart
    lateinit var tvStartDate: TextView
    /**
     * Holds the last picked date. A pick overwrites only its year, month and day, and the rest
     * keeps the creation-time values.
     */
    var currentDate = Calendar.getInstance()

    companion object {
        // Shared by onSaveInstanceState and loadState. Both must use the same string for the date
        // to be restored.
        private const val CURRENT_DATE_KEY = "currentDate"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the views are looked up, so the picker callback always works on the restored
        // Calendar.
        loadState(savedInstanceState)
        setContentView(R.layout.activity_safe_vs_unsafe)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true);//Setting view as Home button
            supportActionBar!!.setDisplayShowHomeEnabled(true);//Showing Home button
            supportActionBar!!.setTitle("Safe / Unsafe %");
        }
        barChart = findViewById<BarChart>(R.id.barChart)
        tvStartDate = findViewById<TextView>(R.id.tvStartDate)

        tvStartDate.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                RackMonthPicker(this@SafeUnsafeActivity)
                        .setLocale(Locale.ENGLISH)
                        .setPositiveButton(object : DateMonthDialogListener {

                            override fun onDateMonth(month: Int, startDate: Int, endDate: Int, year: Int, monthLabel: String?) {

                                tvStartDate.text = monthLabel
                                currentDate[Calendar.YEAR] = year
                                // The picker's month is taken as one-based, while Calendar.MONTH
                                // is zero-based. A picked month of 12 becomes 11, which is
                                // Calendar.DECEMBER.
                                currentDate[Calendar.MONTH] = month - 1
                                // The picker's startDate becomes the day, so the formatted request
                                // date is that start day of the picked month.
                                currentDate[Calendar.DAY_OF_MONTH] = startDate

                                val dateFormat = SimpleDateFormat(getString(R.string.date_format_yyyy_mm_dd), Locale.getDefault())
                                val date = currentDate.time

                                val settings = applicationContext.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)
                                // An empty string is the fallback when no email is saved, and the
                                // request is still sent with it.
                                val userEmail = settings.getString("key_user_email", "")

                                // Only made visible here; this class never hides it again.
                                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                                // The BarChart is handed to NetworkUtils along with the activity
                                // and the request built from the formatted date and email.
                                NetworkUtils.fetchReportSafeUnsafe(this@SafeUnsafeActivity, ReportSafeUnsafeRequest(dateFormat.format(date), userEmail!!), barChart)
                            }

                        })
                        .setNegativeButton(object : OnCancelMonthDialogListener {

                            override fun onCancel(dialog: AlertDialog?) {
                                // Closes the picker without touching currentDate or the label
                                // text.
                                dialog!!.dismiss()
                            }

                        })
                        .show()
            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the Up arrow act like Back. Returning true marks the navigation as handled.
        onBackPressed()
        return true
    }

    private fun loadState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // The saved state may not contain the date
            val savedDate = savedInstanceState.getSerializable(CURRENT_DATE_KEY) as? Calendar
            if (savedDate != null) {
                // A missing key or a non-Calendar value yields null from as?, and then the default
                // date stays.
                currentDate = savedDate
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The whole Calendar instance is serialized, including the time fields the picker never
        // changes.
        outState.putSerializable(CURRENT_DATE_KEY, currentDate)
    }
}
