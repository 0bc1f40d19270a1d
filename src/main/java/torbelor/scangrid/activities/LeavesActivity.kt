/*
 * Collects a leave category and a date range and submits them as a leave request. A spinner of
 * fixed labels feeds selectedItem, while the two date views share one picker dialog and one
 * Calendar, with dataSetStatus recording which view opened it. On submit, the view texts are
 * parsed and the end date is checked for presence and order. A LeavesRequest with the stored
 * email, the chosen label and both raw texts is then sent with the app's token through
 * NetworkUtils.submitLeaves. currentDate is saved to the instance Bundle and restored from it
 * before the views are filled.
 */
package torbelor.scangrid.activities

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.ProgressBar
import android.widget.Spinner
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

import torbelor.scangrid.MyApplication
import torbelor.scangrid.R
import torbelor.scangrid.threads.NetworkUtils
import torbelor.scangrid.threads.pojo.LeavesRequest
import torbelor.scangrid.utils.Constants

class LeavesActivity : AppCompatActivity(), SupportedDatePickerDialog.OnDateSetListener {
    private lateinit var submitButton: Button
    private lateinit var tvStartDate: TextView
    private lateinit var tvEndDate: TextView

    /**
     * Shared by both pickers; onDateSet writes the chosen day here, so the next picker of either
     * view opens on it.
     */
    private var currentDate: Calendar = Calendar.getInstance()
    /**
     * True while the start view's picker is open, false for the end view's; onDateSet uses it to
     * pick the view to refresh.
     */
    var dataSetStatus = false
    /**
     * These labels fill the spinner, and the chosen one is sent as-is as the leave type.
     */
    private var leaveArray: Array<String> = arrayOf(
        "Casual leave (CL)", "Personal leave (PL)",
        "Sick leave (SL)", "Work From Home (WFH)",
        "Vendor Not at Site", "Other leave"
    )
    private lateinit var spnLeaveCat: Spinner;
    /**
     * Set only by the spinner listener and read in submitLeaves, which needs it to be set first.
     */
    private lateinit var selectedItem: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores currentDate before updateUI writes it into the start view.
        loadState(savedInstanceState)
        setContentView(R.layout.activity_leaves)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle("Leave")
        updateUI()
    }

    /**
     * Wires the spinner, both date views and the submit button; called once from onCreate after
     * the layout is set.
     */
    private fun updateUI() {
        spnLeaveCat = findViewById(R.id.spinner_leave_category)

        val langAdapter: ArrayAdapter<String> =
            ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                leaveArray
            )
        langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        spnLeaveCat.adapter = langAdapter

        spnLeaveCat.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Stores the label text, not the position.
                selectedItem = parent?.getItemAtPosition(position).toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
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

        // Only the start view is filled here, with currentDate; the end view keeps whatever the
        // layout gives it until a date is picked.
        setDate(tvStartDate)

        submitButton = findViewById(R.id.submitLeavesButton)
        submitButton.setOnClickListener() {
            submitLeaves(tvStartDate.text.toString(), tvEndDate.text.toString())
        }

    }

    private fun submitLeaves(startDate: String, endDate: String) {
        val sharedPref =
            applicationContext.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)
        val emailId = sharedPref.getString("key_user_email", "")

        // The start text is parsed before the empty-end check, so an unparseable start ends in the
        // catch with no toast.
        try {
            val formatter =
                DateTimeFormatter.ofPattern(getString(R.string.date_format), Locale.getDefault())
            val startDateFormatted =
                Date.from(LocalDate.parse(startDate, formatter).atStartOfDay(ZoneId.systemDefault()).toInstant())
            // An empty end text gets a toast and an early return; any other unparseable end text
            // falls to the catch and sends nothing.
            if (endDate == "") {
                Toast.makeText(this, "Please choose an end date.", Toast.LENGTH_LONG).show()
                return
            }

            val endDateFormatted =
                Date.from(LocalDate.parse(endDate, formatter).atStartOfDay(ZoneId.systemDefault()).toInstant())

            // Both dates are midnight in the system zone, so a one-day leave with equal start and
            // end passes, and only a start after the end shows a toast.
            if (startDateFormatted.compareTo(endDateFormatted) > 0) {
                Toast.makeText(this, "Start is after end date.", Toast.LENGTH_LONG).show()
            } else {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                // The token comes from MyApplication and is passed separately from the request
                // body.
                val token = (application as MyApplication).getToken()
                // The body holds the raw view texts, not the parsed dates, and the progress bar
                // shown above is not hidden in this class.
                NetworkUtils.submitLeaves(this, token, LeavesRequest(emailId!!, selectedItem, startDate, endDate))
            }
        } catch (exp: DateTimeParseException) {
            exp.stackTrace
        }
    }

    /**
     * month is zero-based as Calendar.MONTH expects, so it is stored unchanged before the matching
     * view is refreshed.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        currentDate[Calendar.YEAR] = year
        currentDate[Calendar.MONTH] = month
        currentDate[Calendar.DAY_OF_MONTH] = dayOfMonth
        if (dataSetStatus) {
            setDate(tvStartDate)
        } else {
            setDate(tvEndDate)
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

    private fun setDate(tvDate: TextView) {
        setDateOrTime(R.string.date_format, R.string.date_picker_row_title, tvDate)
    }

    /**
     * Always formats currentDate; unlike the critical-observation screen there is no
     * first-of-month option, and the result is wrapped in the formatRes string.
     */
    private fun setDateOrTime(datePatternRes: Int, formatRes: Int, view: TextView) {
        val formatter = SimpleDateFormat(getString(datePatternRes), Locale.getDefault())
        val dateStr: String
        dateStr = getString(formatRes, formatter.format(currentDate.time))
        view.text = dateStr
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the last picked date so a recreated activity shows it and opens its pickers on it.
        outState.putSerializable(CURRENT_DATE_KEY, currentDate)
    }

    /**
     * Up navigation acts as Back and reports the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        private const val CURRENT_DATE_KEY = "currentDate"
    }

}
