/*
 * Callback that receives a picked month, its start and end dates, its year and its display label.
 */
package torbelor.scangrid.customui.listener;

public interface DateMonthDialogListener {

    void onDateMonth(int month, int startDate, int endDate, int year, String monthLabel);


}
