/*
 * Lets the user pick a month and requests the planned-versus-done report for it. Tapping the date
 * label opens a month picker. A confirmed pick updates the label, moves currentDate to the picked
 * month and day, and sends that date with the stored user email through NetworkUtils while a
 * progress bar shows. currentDate is written to the instance-state bundle and read back on
 * recreation, so the last picked date survives.
 */
package torbelor.scangrid.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import torbelor.scangrid.R
import torbelor.scangrid.customui.RackMonthPicker
import torbelor.scangrid.customui.listener.DateMonthDialogListener
import torbelor.scangrid.customui.listener.OnCancelMonthDialogListener
import torbelor.scangrid.threads.NetworkUtils
import torbelor.scangrid.threads.pojo.ReportPlanVsDoneRequest
import torbelor.scangrid.utils.Constants

class PlanVsDoneActivity : AppCompatActivity() {

    lateinit var tvStartDate: TextView
    /**
     * Starts as the current moment and is swapped for the restored Calendar on recreation. A pick
     * overwrites only the year, month and day fields, so the time of day stays as it was.
     */
    var currentDate = Calendar.getInstance()

    companion object {
        // onSaveInstanceState and loadState both use this key. If the two differed, the date would
        // be lost on recreation.
        private const val CURRENT_DATE_KEY = "currentDate"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before any view or listener exists, so currentDate is already restored when the
        // picker callback later changes it.
        loadState(savedInstanceState)
        setContentView(R.layout.activity_plan_vs_done)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true);//Setting view as Home button
            supportActionBar!!.setDisplayShowHomeEnabled(true);//Showing Home button
            supportActionBar!!.setTitle("Planned Vs Done");
        }

        tvStartDate = findViewById<TextView>(R.id.tvStartDate)

        tvStartDate.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                RackMonthPicker(this@PlanVsDoneActivity)
                        .setLocale(Locale.ENGLISH)
                        .setPositiveButton(object : DateMonthDialogListener {

                            override fun onDateMonth(month: Int, startDate: Int, endDate: Int, year: Int, monthLabel: String?) {

                                tvStartDate.text = monthLabel
                                currentDate[Calendar.YEAR] = year
                                // The picker's month is taken as one-based, while Calendar.MONTH
                                // is zero-based. A picked month of 3 is stored as 2, which is
                                // Calendar.MARCH.
                                currentDate[Calendar.MONTH] = month - 1
                                // The picker's startDate becomes the day of month, so the request
                                // date is the start day the picker reports for that month.
                                currentDate[Calendar.DAY_OF_MONTH] = startDate

                                // The pattern comes from a string resource, so editing that
                                // resource changes the date string sent in the request.
                                val dateFormat = SimpleDateFormat(getString(R.string.date_format_yyyy_mm_dd), Locale.getDefault())
                                val date = currentDate.time

                                val settings = applicationContext.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)
                                // Falls back to an empty string when no email was stored, and the
                                // request is still sent with that value.
                                val userEmail = settings.getString("key_user_email", "")

                                // Only made visible here; nothing in this class hides it again.
                                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                                NetworkUtils.fetchReportPlanVsDone(this@PlanVsDoneActivity, ReportPlanVsDoneRequest(dateFormat.format(date), userEmail!!))
                            }

                        })
                        .setNegativeButton(object : OnCancelMonthDialogListener {

                            override fun onCancel(dialog: AlertDialog?) {
                                dialog!!.dismiss();
                            }

                        })
                        .show();
            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the Up arrow behave like Back. Returning true tells the framework the navigation
        // was handled.
        onBackPressed()
        return true
    }

    private fun loadState(savedInstanceState: Bundle?) {
        // A null bundle means a fresh start, so the Calendar created with the field is kept.
        if (savedInstanceState != null) {
            // The saved state may not contain the date
            val savedDate = savedInstanceState.getSerializable(CURRENT_DATE_KEY) as? Calendar
            // as? gives null when the key is missing or holds something other than a Calendar,
            // which leaves the default date in place.
            if (savedDate != null) {
                currentDate = savedDate
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Calendar is Serializable, so the whole instance is stored, including the fields the
        // picker never sets.
        outState.putSerializable(CURRENT_DATE_KEY, currentDate)
    }
}
