/*
 * Robolectric tests that drive the report screens, leave requests and password reset against the
 * HTTP server Harness starts before each test and stops after it. setUp signs in as the vendor
 * through Harness.vendor() and keeps the preferences it returns, and group() writes the chosen
 * group there; the screens read that group when they load data, so switching it on an open screen
 * and picking again reloads for the other group. submit posts surveys straight to the server so
 * the reports have answers for the current month. The picker helpers click a date field, set the
 * dialog, press OK and idle the main looper so the screen's callback runs before any assertion,
 * while network replies are waited for with Harness.await.
 */
package torbelor.scangrid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import torbelor.scangrid.activities.*;

/** The report screens, leave and password reset, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Group positions written to key_groupPosition; leave and password tests pass 0 instead.
     */
    private static final int BOS = 1, QOS = 2;
    /**
     * The preferences Harness.vendor() hands back, shared with the screens under test; group()
     * edits them.
     */
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        pref = Harness.vendor();
    }

    @After
    public void tearDown() {
        // Pairs with startServer in setUp, so every test talks to a server of its own.
        Harness.server.stop();
    }

    @Test
    public void planVsDoneShowsTheMonthsCard() throws Exception {
        // One question answered Safe, sent in both the BOS and the QOS survey.
        submit(false);
        PlanVsDoneActivity a = start(PlanVsDoneActivity.class, BOS);
        // Zero years back confirms the month dialog unchanged, so the field shows the current
        // month in English "MMMM yyyy" form.
        pickMonth(a, 0);
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()),
                text(a, R.id.tvStartDate));
        Harness.await(() -> "BOS Data".equals(text(a, R.id.text_title)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.carView).getVisibility());
        // 1 done against a target of 4 gives the 25% card value.
        assertEquals(List.of("1", "4", "8", "25%"), texts(a, R.id.text_actual, R.id.text_target, R.id.text_plan, R.id.text_pcp));
        // Changing the saved group on the already open screen, then picking again, is enough to
        // reload for QOS.
        group(QOS);
        pickMonth(a, 0);
        Harness.await(() -> "QOS Data".equals(text(a, R.id.text_title)));
        // 1 against a target of 3 is shown as 33%.
        assertEquals(List.of("1", "3", "6", "33%"), texts(a, R.id.text_actual, R.id.text_target, R.id.text_plan, R.id.text_pcp));
    }

    @Test
    public void safeUnsafeShowsBandsAndChart() throws Exception {
        // Three submissions: two with a single Safe answer, then one of five questions whose first
        // answer is U/C.
        submit(false);
        submit(false);
        submit(true, false, false, false, false);
        SafeUnsafeActivity a = start(SafeUnsafeActivity.class, BOS);
        // One screen serves both groups, and the expected numbers match because submit sends
        // identical questions in the BOS and QOS surveys.
        for (String title : new String[] {"BOS Data", "QOS Data"}) {
            // The title's first letter picks the group.
            group(title.startsWith("B") ? BOS : QOS);
            pickMonth(a, 0);
            Harness.await(() -> title.equals(text(a, R.id.text_title)));
            // The bands show 200/3 as 66, while the chart's value formatter below shows the same
            // share as 67%.
            assertEquals(List.of("0", "33", "66", "6%"), texts(a, R.id.text_excellent, R.id.text_good, R.id.text_worst, R.id.text_ucp));
            BarChart chart = a.findViewById(R.id.barChart);
            IBarDataSet set = chart.getData().getDataSets().get(0);
            float[] ys = {200 / 3f, 100 / 3f, 0};
            // Entries run Worst, Good, Excellent, coloured red, yellow, green in that order.
            int[] colors = {R.color.red, R.color.yellow, R.color.green};
            String[] shown = {"67%", "33%", "0%"}, labels = {"Worst", "Good", "Excellent"};
            assertEquals(3, set.getEntries().size());
            for (int i = 0; i < 3; i++) {
                BarEntry e = set.getEntries().get(i);
                assertEquals(ys[i], e.getY(), 0.01);
                assertEquals(a.getColor(colors[i]), set.getColor(i));
                assertEquals(shown[i], set.getValueFormatter().getFormattedValue(e.getY()));
                assertEquals(labels[i], chart.getXAxis().getValueFormatter().getFormattedValue(e.getX()));
            }
        }
    }

    @Test
    public void reportsAnswering400ShowNoDataFound() throws Exception {
        // No survey is submitted here, yet the current month still brings the card up.
        PlanVsDoneActivity plan = start(PlanVsDoneActivity.class, BOS);
        pickMonth(plan, 0);
        Harness.await(() -> plan.findViewById(R.id.carView).getVisibility() == View.VISIBLE);
        // Twenty years back is expected to get the No data found toast and hide the card again.
        pickMonth(plan, 20);
        Harness.await(() -> "No data found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, plan.findViewById(R.id.carView).getVisibility());
        SafeUnsafeActivity safe = start(SafeUnsafeActivity.class, BOS);
        pickMonth(safe, 0);
        // A count of 2 proves this toast is a new one from the safe screen, not the plan screen's
        // toast still latest.
        Harness.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("No data found.", ShadowToast.getTextOfLatestToast());
        // The chart is left without data when nothing is found.
        assertNull(((BarChart) safe.findViewById(R.id.barChart)).getData());
    }

    @Test
    public void criticalObservationsShowOneCardEach() throws Exception {
        // Three questions, the first and third marked U/C, so the BOS report should list exactly
        // those two.
        submit(true, false, true);
        CriticalObservationActivity a = start(CriticalObservationActivity.class, BOS);
        // Zero days puts today in the start field.
        pickDay(a, R.id.tvStartDate, 0);
        assertEquals(day(0), text(a, R.id.tvStartDate));
        a.findViewById(R.id.checkButton).performClick();
        RecyclerView rv = a.findViewById(R.id.recycler_view_for_critical_obs);
        Harness.await(() -> rv.getAdapter() != null);
        // Gives the main looper time after the adapter arrives so the first card is laid out
        // before getChildAt(0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, rv.getAdapter().getItemCount());
        // The card title ends in BOS1, the question id submit builds; action plan and remark come
        // from question 1 and the person from the submitted metadata.
        assertEquals(List.of("S0001-BOS1", "Correct: Check 1", "R. Singh", "Open", "North Plant Expansion", "Boiler House", "Remark 1", "Acme Builders"),
                texts(rv.getChildAt(0), R.id.text_title, R.id.text_action_plan, R.id.text_responsibleContactPerson,
                        R.id.text_status, R.id.text_projectName, R.id.text_area, R.id.text_comment, R.id.text_vendorName));
    }

    @Test
    public void pickedDatesSurviveRecreation() {
        // Leave shows the picked day in its start field, critical observations in the end field.
        assertPickedDayKept(controller(LeavesActivity.class, 0), R.id.tvStartDate);
        assertPickedDayKept(controller(CriticalObservationActivity.class, BOS), R.id.tvEndDate);
    }

    @Test
    public void criticalObservationChecksRangeAndEmptyLists() throws Exception {
        CriticalObservationActivity a = start(CriticalObservationActivity.class, BOS);
        // A start one day ahead of the end field makes the range invalid.
        pickDay(a, R.id.tvStartDate, 1);
        a.findViewById(R.id.checkButton).performClick();
        assertEquals("Start date is after end date.", ShadowToast.getTextOfLatestToast());
        // The failed range check leaves the progress bar hidden.
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());
        pickDay(a, R.id.tvStartDate, 0);
        a.findViewById(R.id.checkButton).performClick();
        // A valid range with nothing submitted names the group in the toast.
        Harness.await(() -> "No BOS data found.".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh QOS screen is checked with its default dates, and the toast then names QOS.
        start(CriticalObservationActivity.class, QOS).findViewById(R.id.checkButton).performClick();
        Harness.await(() -> "No QOS data found.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leaveIsAppliedThenMainOpens() throws Exception {
        // Category at index 2 of the spinner; the start field keeps its default of today, as the
        // next assertion checks.
        LeavesActivity a = start(LeavesActivity.class, 0);
        ((Spinner) a.findViewById(R.id.spinner_leave_category)).setSelection(2);
        pickDay(a, R.id.tvEndDate, 2);
        assertEquals(List.of(day(0), day(2)), texts(a, R.id.tvStartDate, R.id.tvEndDate));
        a.findViewById(R.id.submitLeavesButton).performClick();
        okThenMain(a, "Leave applied successfully.");
    }

    @Test
    public void leaveChecksItsDates() throws Exception {
        LeavesActivity a = start(LeavesActivity.class, 0);
        // Nothing has been picked yet, so the end date is still empty.
        a.findViewById(R.id.submitLeavesButton).performClick();
        assertEquals("Please choose an end date.", ShadowToast.getTextOfLatestToast());
        // An end date of yesterday puts the start after the end.
        pickDay(a, R.id.tvEndDate, -1);
        a.findViewById(R.id.submitLeavesButton).performClick();
        assertEquals("Start is after end date.", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());

        Locale before = Locale.getDefault();
        // Under the Persian default locale both submits are expected to end with the progress bar
        // not showing.
        Locale.setDefault(Locale.forLanguageTag("fa"));
        try {
            LeavesActivity persian = start(LeavesActivity.class, 0);
            pickDay(persian, R.id.tvEndDate, 1);
            persian.findViewById(R.id.submitLeavesButton).performClick();
            assertNotEquals(View.VISIBLE, persian.findViewById(R.id.progressBar).getVisibility());
            CriticalObservationActivity report = start(CriticalObservationActivity.class, BOS);
            report.findViewById(R.id.checkButton).performClick();
            assertNotEquals(View.VISIBLE, report.findViewById(R.id.progressBar).getVisibility());
        } finally {
            // Restored in finally because day() and the date fields format with the default
            // locale, which later tests rely on.
            Locale.setDefault(before);
        }
    }

    @Test
    public void passwordIsResetThenMainOpens() throws Exception {
        ResetPasswordActivity a = start(ResetPasswordActivity.class, 0);
        // Current, new and retyped password, in the order resetPassword fills them.
        resetPassword(a, "Acme@123", "Acme@456", "Acme@456");
        okThenMain(a, "Password changed successfully.");
    }

    @Test
    public void passwordResetNeedsMatchingFilledFields() throws Exception {
        ResetPasswordActivity a = start(ResetPasswordActivity.class, 0);
        // Retype differs from new only in the case of its first letter, which still counts as a
        // mismatch.
        resetPassword(a, "Acme@123", "Acme@456", "acme@456");
        assertEquals("New not matched with Retype", ShadowToast.getTextOfLatestToast());
        // An empty current password, then empty new and retype fields, both stop without a toast,
        // so the count stays at the single mismatch toast.
        resetPassword(a, "", "Acme@456", "Acme@456");
        resetPassword(a, "Acme@123", "", "");
        assertEquals(1, ShadowToast.shownToastCount());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());
    }

    /** Starts a screen as the drawer does: the chosen group saved, no extras. */
    private <T extends Activity> T start(Class<T> type, int group) {
        return controller(type, group).get();
    }

    /**
     * The group is committed before the screen is built, and setup() runs it through create, start
     * and resume.
     */
    private <T extends Activity> ActivityController<T> controller(Class<T> type, int group) {
        group(group);
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup();
    }

    /** Picks a day in field, recreates the screen, and expects the field to show that day again. */
    private static void assertPickedDayKept(ActivityController<?> c, int field) {
        // Three days back, then recreate() destroys and rebuilds the activity through the same
        // controller.
        pickDay(c.get(), field, -3);
        assertEquals(day(-3), text(c.recreate().get(), field));
    }

    private void group(int group) {
        // commit() writes synchronously, so a screen built right after reads the new group.
        pref.edit().putInt("key_groupPosition", group).commit();
    }

    /** Test setup: the vendor's submission, made now, of a BOS and a QOS survey, true marking a U/C answer. */
    private static void submit(boolean... unsafe) throws Exception {
        // Each flag becomes one question; the id is formatted twice: "%%1$s%d" first turns into
        // "%1$s" plus the number, and the later format with BOS or QOS fills in the group, giving
        // BOS1, BOS2 and so on.
        StringBuilder qs = new StringBuilder();
        // answerOptionSelected is [Safe, U/C] = [!flag, flag]; submit(true, false) gives BOS1
        // [false,true] and BOS2 [true,false].
        for (int i = 1; i <= unsafe.length; i++)
            qs.append(i > 1 ? "," : "").append(String.format("{\"question_id\":\"%%1$s%d\",\"question\":\"Check %d\","
                    + "\"answer_options\":[\"Safe\",\"U/C\"],\"answerOptionSelected\":[%b,%b],\"remarkGiven\":\"Remark %d\"}",
                    i, i, !unsafe[i - 1], unsafe[i - 1], i));
        String survey = "{\"title\":\"%1$s survey\",\"attempted\":true,\"questions\":[" + qs + "]}";
        String body = "{\"response\":{\"metadata\":{\"user_id\":\"vendor@acme.example\",\"job_id\":\"J1001\","
                + "\"responsible_person\":\"R. Singh\"},\"surveys\":[" + String.format(survey, "BOS") + ","
                + String.format(survey, "QOS") + "]}}";
        // Sent with a token issued by the server for the vendor's email, in the x-auth-token
        // header.
        Request request = new Request.Builder().url(Harness.server.url() + "api/public/submit")
                .header("x-auth-token", Harness.server.issueToken("vendor@acme.example"))
                .post(RequestBody.create(body, MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Any status other than 200 fails the test here, before a screen is opened.
            assertEquals(200, response.code());
        }
    }

    /** Opens the month picker, turns the year back, presses OK. */
    private static void pickMonth(Activity a, int yearsBack) {
        a.findViewById(R.id.tvStartDate).performClick();
        // The month field opens an appcompat AlertDialog, whose NumberPickers are gathered from
        // its decor view.
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        find(d.getWindow().getDecorView(), pickers);
        // The second picker found in depth-first order is the one moved back by yearsBack.
        pickers.get(1).setValue(pickers.get(1).getValue() - yearsBack);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by OK, so the field and the request are updated before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void find(View v, List<NumberPicker> out) {
        // A NumberPicker is collected without descending into it, although it is a ViewGroup too;
        // other groups are searched child by child in order.
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), out);
    }

    /** Opens a date field's picker, sets the day days from today, presses OK. */
    private static void pickDay(Activity a, int field, int days) {
        a.findViewById(field).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls month and year over, so -3 on the 2nd of a month lands in the month
        // before.
        c.add(Calendar.DAY_OF_MONTH, days);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Same yyyy-MM-dd text as the fields, in the current default locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    private static void resetPassword(Activity a, String... values) {
        int[] ids = {R.id.edtCurrentPassword, R.id.edtNewPassword, R.id.edtRetypePassword};
        // Each field is a TextInputLayout wrapping the EditText that gets the text; values needs
        // at least three entries.
        for (int i = 0; i < 3; i++) ((TextInputLayout) a.findViewById(ids[i])).getEditText().setText(values[i]);
        a.findViewById(R.id.btnResetPassword).performClick();
    }

    /** Waits for the alert with that message, presses OK and expects MainActivity next. */
    private static void okThenMain(Activity a, String message) throws Exception {
        Harness.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity that showed the dialog must have started MainActivity next.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity a, int... ids) {
        // android.R.id.content serves as the root, so both overloads share one lookup.
        return texts(a.findViewById(android.R.id.content), ids);
    }

    private static List<String> texts(View root, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(((TextView) root.findViewById(id)).getText().toString());
        return out;
    }
}
