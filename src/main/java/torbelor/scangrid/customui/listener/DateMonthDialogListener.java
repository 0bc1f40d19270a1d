package torbelor.scangrid.customui.listener;

public interface DateMonthDialogListener {

    void onDateMonth(int month, int day, int year, int hour, String ampm);


}
