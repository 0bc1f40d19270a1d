// Stand-in for supported-picker-dialogs' SupportedDatePickerDialog (not served by any registry): Android's DatePickerDialog opened on a Calendar's day.
package com.ibotta.android.support.pickerdialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class SupportedDatePickerDialog extends DatePickerDialog {
    public interface OnDateSetListener {
        /** month counts from 0, as in Calendar. */
        void onDateSet(DatePicker view, int year, int month, int dayOfMonth);
    }

    public SupportedDatePickerDialog(Context context, OnDateSetListener listener, Calendar day) {
        super(context, (view, year, month, dayOfMonth) -> listener.onDateSet(view, year, month, dayOfMonth),
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }
}
