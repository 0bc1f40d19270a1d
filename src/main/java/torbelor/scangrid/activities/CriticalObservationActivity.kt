/*
 * Lets the user pick a start and end date and asks the server for critical observations in that
 * range. Both date views share one picker dialog and one Calendar, currentDate, and dataSetStatus
 * records which view opened the dialog so onDateSet can write the chosen day back to that view. On
 * the check button, the two view texts are parsed and ordered. If start is not after end, they are
 * sent with the stored user email through NetworkUtils.fetchCriticalObservation while a progress
 * bar shows. currentDate survives recreation through the saved-instance Bundle, and loadState must
 * run before the views are filled.
 */
package torbelor.scangrid.activities

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ibotta.android.support.pickerdialogs.SupportedDatePickerDialog

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Calendar
import java.util.Date
import java.util.Locale

import torbelor.scangrid.R
import torbelor.scangrid.threads.NetworkUtils
import torbelor.scangrid.threads.pojo.ReportCriticalObservationRequest
import torbelor.scangrid.utils.Constants

class CriticalObservationActivity : AppCompatActivity(), SupportedDatePickerDialog.OnDateSetListener {
    private lateinit var tvStartDate: TextView
    private lateinit var tvEndDate: TextView

    private lateinit var checkButton: Button
    /**
     * Shared by both pickers: the dialog opens on it and onDateSet overwrites its day, so after
     * picking a start date the end picker opens on that same day.
     */
    private var currentDate: Calendar = Calendar.getInstance()
    /**
     * True while the start view's picker is open, false for the end view's; the click listeners
     * set it before the dialog shows.
     */
    var dataSetStatus = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the views are filled so that setDate shows the restored currentDate rather
        // than today.
        loadState(savedInstanceState)
        setContentView(R.layout.activity_critical_observation)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The title depends on NetworkUtils.checkIfChildBos; only the label differs, the request
        // built below is the same.
        if (NetworkUtils.checkIfChildBos(this)) {
            supportActionBar?.title = "Critical BOS observation"
        } else {
            supportActionBar?.title = "Critical QOS observation"
        }

        tvStartDate = findViewById(R.id.tvStartDate)
        tvStartDate.setOnClickListener() {
            dataSetStatus = true
            showCalendarDatePickerDialog()
        }

        tvEndDate = findViewById(R.id.tvEndDate)
        tvEndDate.setOnClickListener() {
            dataSetStatus = false
            showCalendarDatePickerDialog()
        }

        // The start view shows the first day of the current month; the end view shows currentDate,
        // which is today unless restored.
        setDate(tvStartDate, true)
        setDate(tvEndDate, false)

        checkButton = findViewById(R.id.checkButton)
        checkButton.setOnClickListener() {
            // Prints today's date to standard output only; it has no part in the request.
            val dateString =
                " Current DATE is  " + SimpleDateFormat(
                    getString(R.string.date_format_yyyy_mm_dd),
                    Locale.getDefault()
                ).format(Date())
            println(dateString)
            checkCriticalObservationResults(tvStartDate.text.toString(), tvEndDate.text.toString())
        }
    }

    private fun checkCriticalObservationResults(startDate: String, endDate: String) {
        val sharedPref =
            applicationContext.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)
        val emailId = sharedPref.getString("key_user_email", "")

        // Both texts are parsed with the pattern used to write them; a DateTimeParseException ends
        // the method with no request and no message.
        try {
            val formatter =
                DateTimeFormatter.ofPattern(getString(R.string.date_format_yyyy_mm_dd), Locale.getDefault())
            val startDateFormatted =
                Date.from(LocalDate.parse(startDate, formatter).atStartOfDay(ZoneId.systemDefault()).toInstant())
            val endDateFormatted =
                Date.from(LocalDate.parse(endDate, formatter).atStartOfDay(ZoneId.systemDefault()).toInstant())

            // Both sides are midnight in the system zone, so the same day compares as 0 and is
            // allowed; a start on the 10th and an end on the 3rd gives a value above 0 and a
            // toast.
            if (startDateFormatted.compareTo(endDateFormatted) > 0) {
                Toast.makeText(this, "Start date is after end date.", Toast.LENGTH_LONG).show()
            } else {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

                // The request carries the raw view texts, not the parsed Date values.
                val criticalObs =
                    ReportCriticalObservationRequest(startDate, endDate, emailId!!)

                // The progress bar made visible above is not hidden anywhere in this class.
                NetworkUtils.fetchCriticalObservation(this, criticalObs)

            }
        } catch (exp: DateTimeParseException) {
            exp.stackTrace
        }
    }

    /**
     * month is zero-based, matching Calendar.MONTH, so it is stored unchanged.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        currentDate[Calendar.YEAR] = year
        currentDate[Calendar.MONTH] = month
        currentDate[Calendar.DAY_OF_MONTH] = dayOfMonth
        if (dataSetStatus) {
            // Passes false so the view shows the picked day now held in currentDate, not the first
            // of the month.
            setDate(tvStartDate, false)
        } else {
            setDate(tvEndDate, false)
        }
    }

    private fun showCalendarDatePickerDialog() {
        val datePickerDialog = SupportedDatePickerDialog(this, this, currentDate)
        // On API levels below LOLLIPOP the picker shows a calendar view instead of spinners.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            datePickerDialog.datePicker.calendarViewShown = true
            datePickerDialog.datePicker.spinnersShown = false
        }
        datePickerDialog.show()
    }

    private fun loadState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // onSaveInstanceState always writes a Calendar under CURRENT_DATE_KEY, which this cast
            // relies on.
            currentDate = savedInstanceState.getSerializable(CURRENT_DATE_KEY) as Calendar
        }
    }

    private fun setDate(tvDate: TextView, startOfMonth: Boolean) {
        setDateOrTime(R.string.date_format_yyyy_mm_dd, R.string.date_picker_row_title, tvDate, startOfMonth)
    }

    /**
     * Formats a date with the pattern resource, then wraps it in the formatRes string resource;
     * startOfMonth takes the first day of the current month from a fresh Calendar, otherwise
     * currentDate is used.
     */
    private fun setDateOrTime(
        datePatternRes: Int,
        formatRes: Int,
        view: TextView,
        startOfMonth: Boolean
    ) {
        val formatter = SimpleDateFormat(getString(datePatternRes), Locale.getDefault())
        val dateStr: String
        if (startOfMonth) {
            // First day of the current month
            val specificDate = Calendar.getInstance()
            // Only the day changes, so the year and month stay current, and currentDate is left
            // untouched.
            specificDate.set(Calendar.DAY_OF_MONTH, 1)
            dateStr = getString(formatRes, formatter.format(specificDate.time))
        } else {
            dateStr = getString(formatRes, formatter.format(currentDate.time))
        }
        view.text = dateStr
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(CURRENT_DATE_KEY, currentDate)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        private const val CURRENT_DATE_KEY = "currentDate"
    }

}
