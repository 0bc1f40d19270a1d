/*
 * Builds a month-and-year dialog each time show is called. The setters store the locale and
 * listeners and return this for chaining. The locale is read in show for the month names and again
 * on OK for the label. The listeners are read only when a button is pressed. show places two
 * NumberPickers side by side, starting at the current month and year. OK turns the picked values
 * into the month's day range; Cancel forwards the dialog.
 */
package torbelor.scangrid.customui;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import torbelor.scangrid.customui.listener.DateMonthDialogListener;
import torbelor.scangrid.customui.listener.OnCancelMonthDialogListener;

/**
 * Month-and-year picker dialog. OK reports the month (1-12), its first and last day, the year and a
 * label such as "March 2024"; Cancel hands the dialog to the cancel listener.
 */
public class RackMonthPicker {

    private final Activity activity;
    private Locale locale = Locale.getDefault();
    private DateMonthDialogListener positiveListener;
    private OnCancelMonthDialogListener negativeListener;

    public RackMonthPicker(Activity activity) {
        this.activity = activity;
    }

    public RackMonthPicker setLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public RackMonthPicker setPositiveButton(DateMonthDialogListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public RackMonthPicker setNegativeButton(OnCancelMonthDialogListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public void show() {
        Calendar calendar = Calendar.getInstance();
        NumberPicker monthPicker = new NumberPicker(activity);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // Picker values 0-11 match Calendar.MONTH. copyOf keeps exactly 12 names because
        // getShortMonths can return a thirteenth entry, and NumberPicker needs one name per value.
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols(locale).getShortMonths(), 12));
        monthPicker.setValue(calendar.get(Calendar.MONTH));
        NumberPicker yearPicker = new NumberPicker(activity);
        // A current year Y gives a range from Y-20 to Y+20. Wrapping is off, so scrolling stops at
        // either end instead of jumping from the last year to the first.
        yearPicker.setMinValue(calendar.get(Calendar.YEAR) - 20);
        yearPicker.setMaxValue(calendar.get(Calendar.YEAR) + 20);
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        yearPicker.setWrapSelectorWheel(false);

        LinearLayout layout = new LinearLayout(activity);
        // Width 0 with weight 1 splits the row equally between the two pickers. -2 is WRAP_CONTENT
        // for the height.
        layout.addView(monthPicker, new LinearLayout.LayoutParams(0, -2, 1f));
        layout.addView(yearPicker, new LinearLayout.LayoutParams(0, -2, 1f));

        AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).create();
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.ok), (d, which) -> {
            // clear() drops the time of day taken from now, so both the label and the day count
            // come from day 1 of the picked month.
            calendar.clear();
            calendar.set(yearPicker.getValue(), monthPicker.getValue(), 1);
            String label = new SimpleDateFormat("MMMM yyyy", locale).format(calendar.getTime());
            if (positiveListener != null) {
                // The month is shifted to 1-12; for example, picker value 1 is reported as 2. The
                // last day is that month's real length, so February gives 29 in a leap year and 28
                // otherwise.
                positiveListener.onDateMonth(monthPicker.getValue() + 1, 1,
                        calendar.getActualMaximum(Calendar.DAY_OF_MONTH), yearPicker.getValue(), label);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (d, which) -> {
            // Passes the dialog itself to the listener. The null check lets Cancel work when no
            // listener was set.
            if (negativeListener != null) negativeListener.onCancel(dialog);
        });
        dialog.show();
    }
}
