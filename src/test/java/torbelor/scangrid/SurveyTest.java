/*
 * Robolectric tests that open SurveyActivity with a job id, wait for the local server that Harness
 * starts for each test, and then drive the screen by clicks: choosing forms, answering rows,
 * paging, taking a camera photo and submitting. Each check reads state back from the page index
 * the activity's ViewAnimator shows, the latest toast or dialog, and the job object NetworkUtils
 * holds. The helpers assume an order: load first, then choose, then answer, then next or submit.
 * Analytics events go to a static list that setUp clears, and tearDown stops the server and
 * empties the photo folder.
 */
package torbelor.scangrid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.*;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import torbelor.scangrid.activities.SurveyActivity;
import torbelor.scangrid.objects.*;
import torbelor.scangrid.threads.NetworkUtils;
import torbelor.scangrid.threads.UploadImageFileCallback;
import torbelor.scangrid.threads.pojo.JobIdQueryResponseObject;
import torbelor.scangrid.utils.Constants;

/** SurveyActivity as ScannerActivity opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurveyTest.Events.class, instrumentedPackages = "com.google.firebase.analytics")
public class SurveyTest {
    /** Analytics goes to Google's servers: the events are only recorded. */
    @Implements(FirebaseAnalytics.class)
    public static class Events {
        /**
         * Static, so a test can read every event name logged through any FirebaseAnalytics
         * instance; setUp clears it so one test's events don't show up in the next.
         */
        static final List<String> logged = new ArrayList<>();

        /**
         * Replaces logEvent so that only the name is kept, the parameters are dropped and nothing
         * is sent; FirebaseAnalytics is outside the Android framework, so the class annotation
         * lists its package under instrumentedPackages for this shadow to apply.
         */
        @Implementation
        protected void logEvent(String name, Bundle params) {
            logged.add(name);
        }
    }

    /**
     * The list of a form's question rows; row() looks it up inside whichever page is shown, so the
     * same id serves both the BOS and the QOS form.
     */
    private static final int FORM = R.id.survey_recycler_view;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.vendor();
        Events.logged.clear();
    }

    @After
    public void tearDown() {
        Harness.server.stop();
        // Saved photos are named from the file id and question id, so leftovers would satisfy
        // another test's exists checks; listFiles gives null when the folder doesn't exist.
        File[] left = NetworkUtils.INSTANCE.getFilePath().listFiles();
        if (left != null) for (File f : left) f.delete();
    }

    @Test
    public void loadsJobAndChoosesSurveys() throws Exception {
        SurveyActivity a = load("J1001");
        assertEquals(View.VISIBLE, a.findViewById(R.id.jobDetailsView).getVisibility());
        ListView details = a.findViewById(R.id.jobDetailsList);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < details.getAdapter().getCount(); i++) items.add(details.getAdapter().getItem(i));
        assertEquals(5, items.size());
        assertTrue(items.containsAll(List.of("Job ID: J1001", "Company Name: Acme Builders",
                "Project Name: North Plant Expansion", "JOB Area: Boiler House", "Job Status: Active")));
        a.findViewById(R.id.btn_start_bos_survey).performClick();
        assertEquals("BOS - Behaviour Observation Survey", text(row(a, R.id.recycler_view_survey_options, 0), R.id.survey_name));
        assertEquals("QOS - Quality Observation Survey", text(row(a, R.id.recycler_view_survey_options, 1), R.id.survey_name));
        a.findViewById(R.id.start_survey).performClick();
        // With no form ticked, the form-choice page (index 1) stays and only a toast explains.
        assertEquals("Choose atleast one survey", toast());
        assertEquals(1, shown(a));
        row(a, R.id.recycler_view_survey_options, 1).findViewById(R.id.checkBox_select).performClick();
        RecyclerView options = a.findViewById(R.id.recycler_view_survey_options);
        ((RecyclerView.Adapter) options.getAdapter()).bindViewHolder(options.findViewHolderForAdapterPosition(1), 1);
        assertTrue(((CheckBox) row(a, R.id.recycler_view_survey_options, 1).findViewById(R.id.checkBox_select)).isChecked());
        a.findViewById(R.id.start_survey).performClick();
        // Only QOS is ticked, so the BOS page (index 2) is passed over and the QOS page at index 3
        // is shown.
        assertEquals(3, shown(a));
        assertEquals("QOS - Quality Observation Survey", text(current(a), R.id.survey_form_header));

        // For an unknown job id the activity closes itself once the server has answered and leaves
        // an error toast; isFinishing is the condition waited on.
        SurveyActivity unknown = open("J9999").get();
        Harness.await(unknown::isFinishing);
        assertEquals("Invalid QR Code or Server Error", toast());
    }

    @Test
    public void formsValidateAndWalkForwardAndBack() throws Exception {
        SurveyActivity a = load("J1001");
        choose(a, 0, 1);
        assertEquals(2, shown(a));
        // Next with nothing answered reports question 1 and keeps the page.
        next(a);
        assertEquals("Please answer question no. 1", toast());
        answer(a, 0, 0);
        // Option index 1 is U/C, which needs a remark; indices 0 and 2 pass without one, as the
        // later tests show.
        answer(a, 1, 1);
        answer(a, 2, 0);
        assertEquals("Equipment", text(row(a, FORM, 2), R.id.category));
        next(a);
        // Question 2 is U/C with no remark, so the BOS page (2) is kept until the remark is typed.
        assertEquals("You have selected U/C for question no. 2 but haven't provided remark", toast());
        assertEquals(2, shown(a));
        remark(a, 1, "Cable across the walkway");
        next(a);
        assertEquals(3, shown(a));
        answer(a, 0, 0);
        answer(a, 1, 2);
        next(a);
        assertEquals(4, shown(a));
        // Both forms were chosen, so back steps one page at a time: submit 4, QOS 3, BOS 2, form
        // choice 1.
        a.onBackPressed();
        assertEquals(3, shown(a));
        a.onBackPressed();
        assertEquals(2, shown(a));
        a.onBackPressed();
        assertEquals(1, shown(a));
    }

    @Test
    public void cameraPhotoIsSavedForItsQuestion() throws Exception {
        ActivityController<SurveyActivity> screen = open("J1001");
        SurveyActivity a = load(screen);
        choose(a, 0);
        Configuration turned = new Configuration(a.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotating must keep the same activity instance (assertSame), so the photo result reaches
        // the instance whose state holds the chosen form.
        screen.configurationChange(turned);
        assertSame(a, screen.get());
        File saved = photo(a, 1);
        // The name is the stored file id, then question_id of row 1 (BOS2 here), then .jpg.
        assertEquals(NetworkUtils.INSTANCE.getFileId(NetworkUtils.KEY_FILE_ID, a) + "BOS2.jpg", saved.getName());
        assertTrue(saved.getAbsolutePath().endsWith("Pictures/scangrid/" + saved.getName()));
        Bitmap upright = BitmapFactory.decodeFile(saved.getPath());
        // The camera wrote 320×240 with EXIF rotate 90, so a saved copy 240 wide and 320 tall
        // shows the app turned the pixels upright.
        assertEquals(List.of(240, 320), List.of(upright.getWidth(), upright.getHeight()));
        SurveyQuestion q = job().getSurveyList().get(0).surveyQuestions.get(1);
        assertEquals(saved.getAbsolutePath(), q.imgLocalPath);
        assertTrue(q.imgStatus);
        // Only the photographed row shows the picture as its camera button background.
        assertTrue(row(a, FORM, 1).findViewById(R.id.cameraButton).getBackground() instanceof BitmapDrawable);
        assertFalse(row(a, FORM, 0).findViewById(R.id.cameraButton).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void submitShowsResultUploadsPhotosAndFinishes() throws Exception {
        SurveyActivity a = load("J1001");
        choose(a, 0);
        File saved = photo(a, 1);
        answer(a, 0, 0);
        answer(a, 1, 1);
        remark(a, 1, "Frayed cable");
        answer(a, 2, 0);
        next(a);
        // All three BOS answers are valid and QOS was not chosen, so next skips page 3 and lands
        // on the submit page (4).
        assertEquals(4, shown(a));
        a.findViewById(R.id.submitButton).performClick();
        // Submitting with an empty responsible person only gives a toast.
        assertEquals("Please enter the responsible person name", toast());
        ((TextView) a.findViewById(R.id.responsible_person)).setText("Site Lead");
        a.findViewById(R.id.submitButton).performClick();
        Harness.await(() -> shown(a) == 5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llBosSurvey).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llQosSurvey).getVisibility());
        // One U/C out of three BOS questions: 1/3 shows as 33%, in the Excellent band.
        assertSmiley(a, true, R.raw.excellent_smiley_emoji, "acme.vendor, your compliance is Excellent: 33%");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The local photo is deleted once an upload response names it, so its absence marks the
        // upload as done before the server copy and the closed dialog are checked.
        Harness.await(() -> !saved.exists());
        assertTrue(Harness.server.uploadDir().resolve(saved.getName()).toFile().exists());
        assertFalse(progress.isShowing());
        File kept = new File(NetworkUtils.INSTANCE.getFilePath(), "kept.jpg");
        assertTrue(kept.createNewFile());
        // Three responses go to the callback: an empty one, a non-JSON one and one naming
        // kept.jpg; kept.jpg must still be deleted, so the bad entries before it do not stop the
        // loop.
        new UploadImageFileCallback((ProgressDialog) progress).onFinish(new String[]{"", "<html>Bad gateway</html>", "{\"response\":{\"name\":\"kept.jpg\"}}"});
        assertFalse(kept.exists());
        a.onBackPressed();
        // On the result page, back asks for confirmation instead of paging back.
        assertEquals("Do you want to go back ? ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        a.findViewById(R.id.btn_survey_done).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedSubmitIsLoggedAndKeptForRetry() throws Exception {
        SurveyActivity a = load("J1001");
        choose(a, 1);
        answer(a, 0, 0);
        answer(a, 1, 0);
        next(a);
        ((TextView) a.findViewById(R.id.responsible_person)).setText("Site Lead");
        Harness.server.stop();
        Harness.startServer(); // a new server that never issued this session's token
        a.findViewById(R.id.submitButton).performClick();
        Harness.await(() -> "Unable to submit the survey. Please retry.".equals(toast()));
        assertTrue(Events.logged.contains("SUBMIT_FAIL"));
        // A refused submit keeps the submit page, hides the spinner and leaves the job in
        // NetworkUtils, so the user can press submit again.
        assertEquals(4, shown(a));
        assertEquals(View.GONE, a.findViewById(R.id.progressBarSubmit).getVisibility());
        assertNotNull(job());
    }

    @Test
    public void nextReportsTheFirstFailingQuestion() throws Exception {
        SurveyActivity a = load("J1001");
        choose(a, 0);
        answer(a, 0, 1);
        next(a);
        // Question 1 is U/C with no remark.
        assertEquals("You have selected U/C for question no. 1 but haven't provided remark", toast());
        answer(a, 0, 0);
        answer(a, 2, 1);
        next(a);
        // Question 2 is unanswered and question 3 is U/C with no remark, yet the message names
        // question 2: rows are checked in order and the first failure of either kind is reported.
        assertEquals("Please answer question no. 2", toast());
        answer(a, 1, 0);
        remark(a, 2, "Blunt saw");
        next(a);
        assertEquals(4, shown(a));
    }

    @Test
    public void formsNotChosenAreSkippedForwardAndBack() throws Exception {
        SurveyActivity a = load("J1001");
        choose(a, 1);
        assertEquals(3, shown(a));
        a.onBackPressed();
        // With only QOS chosen, back from page 3 skips the BOS page 2 and goes to form choice.
        assertEquals(1, shown(a));
        a.onBackPressed();
        // Back again reaches the job details page 0, and back from there finishes the activity.
        assertEquals(0, shown(a));
        a.onBackPressed();
        assertTrue(a.isFinishing());

        SurveyActivity b = load("J1001");
        choose(b, 0);
        assertEquals(2, shown(b));
        // Option 2 on every question needs no remark.
        for (int q = 0; q < 3; q++) answer(b, q, 2);
        next(b);
        // Only BOS chosen: next from page 2 skips QOS page 3, and back from 4 returns to 2.
        assertEquals(4, shown(b));
        b.onBackPressed();
        assertEquals(2, shown(b));
    }

    @Test
    public void smileyFollowsComplianceBands() throws Exception {
        // BOS 1/5 = 20% is Good and QOS 0/2 = 0% is low; only the low message names the form.
        SurveyActivity a = submitted(1, 5, 0, 2);
        assertSmiley(a, true, R.raw.good_smiley_emoji, "acme.vendor, your compliance is Good: 20%");
        assertSmiley(a, false, R.raw.sad_smiley_emoji, "acme.vendor, your QOS compliance is low: 0%");
        // QOS 1/6 = 16.67% shows as 16%, so the percentage is truncated, and 16% still counts as
        // Good.
        a = submitted(0, 3, 1, 6);
        assertSmiley(a, true, R.raw.sad_smiley_emoji, "acme.vendor, your BOS compliance is low: 0%");
        assertSmiley(a, false, R.raw.good_smiley_emoji, "acme.vendor, your compliance is Good: 16%");
        // 25% and 50% are both Excellent, so among the values tried the Excellent band begins
        // between 20% and 25%.
        a = submitted(1, 4, 1, 2);
        assertSmiley(a, true, R.raw.excellent_smiley_emoji, "acme.vendor, your compliance is Excellent: 25%");
        assertSmiley(a, false, R.raw.excellent_smiley_emoji, "acme.vendor, your compliance is Excellent: 50%");
    }

    /** Both forms answered with uc U/C answers out of n questions (the stand-in's forms padded to n), then submitted. */
    private SurveyActivity submitted(int bosUc, int bosN, int qosUc, int qosN) throws Exception {
        SurveyActivity a = load("J1001");
        // Padding must run after load, when NetworkUtils holds the job, and before choose shows
        // the forms.
        fill(job().getSurveyList().get(0), bosUc, bosN);
        fill(job().getSurveyList().get(1), qosUc, qosN);
        choose(a, 0, 1);
        // The first next goes from the BOS page to QOS and the second to the submit page; every
        // filled answer has a remark, so none is refused.
        next(a);
        next(a);
        ((TextView) a.findViewById(R.id.responsible_person)).setText("Site Lead");
        a.findViewById(R.id.submitButton).performClick();
        Harness.await(() -> shown(a) == 5);
        return a;
    }

    private static void fill(Survey s, int uc, int n) {
        Gson gson = new Gson();
        while (s.surveyQuestions.size() < n) s.surveyQuestions.add(gson.fromJson(gson.toJson(s.surveyQuestions.get(0)), SurveyQuestion.class));
        for (int i = 0; i < n; i++) {
            SurveyQuestion q = s.surveyQuestions.get(i);
            Collections.fill(q.answerOptionSelected, false);
            // Questions before uc take option 1 (U/C) and the rest option 0. For example, uc 1 and
            // n 5 gives one U/C in five.
            q.answerOptionSelected.set(i < uc ? 1 : 0, true);
            q.remarkGiven = "Seen on site";
        }
    }

    private static void assertSmiley(Activity a, boolean bos, int raw, String text) throws Exception {
        // animationResId is private in LottieAnimationView, so reflection reads which raw
        // animation was set on the view.
        Field res = LottieAnimationView.class.getDeclaredField("animationResId");
        res.setAccessible(true);
        assertEquals(raw, res.getInt(a.findViewById(bos ? R.id.bos_compliance_animation : R.id.qos_compliance_animation)));
        assertEquals(text, text(a.getWindow().getDecorView(), bos ? R.id.bos_compliance_animation_message : R.id.qos_compliance_animation_message));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Plays the camera: writes a JPEG where the app asked for it and returns RESULT_OK; gives the app's saved copy. */
    private static File photo(SurveyActivity a, int question) throws Exception {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering a camera activity lets the capture intent resolve on the shadow package
        // manager; no activity runs, and the test plays the camera itself.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        row(a, FORM, question).findViewById(R.id.cameraButton).performClick();
        // The started intent carries the output Uri the app chose, and a 320×240 JPEG is written
        // there as a camera would write it.
        Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = a.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The orientation tag is written to the file found in the external cache dir by the Uri's
        // last path segment, so this assumes the app's output Uri maps there.
        ExifInterface exif = new ExifInterface(new File(a.getExternalCacheDir(), out.getLastPathSegment()).getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The result intent is empty, so the app has to read the picture from its own output Uri.
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, new Intent());
        String id = NetworkUtils.INSTANCE.getFileId(NetworkUtils.KEY_FILE_ID, a);
        // The expected copy is named from the first form's questions, so photo() fits only BOS
        // rows.
        return new File(NetworkUtils.INSTANCE.getFilePath(), id + job().getSurveyList().get(0).surveyQuestions.get(question).question_id + ".jpg").getAbsoluteFile();
    }

    private static ActivityController<SurveyActivity> open(String jobId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class)
                .setAction(Constants.GET_JOB_DATA).putExtra(Constants.JOB_ID, jobId);
        // setup() runs create, start and resume, so the job request has already begun when this
        // returns.
        return Robolectric.buildActivity(SurveyActivity.class, intent).setup();
    }

    private static SurveyActivity load(String jobId) throws Exception {
        return load(open(jobId));
    }

    private static SurveyActivity load(ActivityController<SurveyActivity> screen) throws Exception {
        SurveyActivity a = screen.get();
        // The progress bar going away marks the job as loaded; tests touch the screen only after
        // this.
        Harness.await(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return a;
    }

    private static JobIdQueryResponseObject job() {
        return NetworkUtils.INSTANCE.getJobIdQueryResponseObject();
    }

    private static void choose(SurveyActivity a, int... forms) {
        a.findViewById(R.id.btn_start_bos_survey).performClick();
        // Ticks the given option rows (0 BOS, 1 QOS) on the form-choice page, then starts.
        for (int f : forms) row(a, R.id.recycler_view_survey_options, f).findViewById(R.id.checkBox_select).performClick();
        a.findViewById(R.id.start_survey).performClick();
    }

    /**
     * Clicks the option'th child of the question's radio group.
     */
    private static void answer(SurveyActivity a, int question, int option) {
        ((RadioGroup) row(a, FORM, question).findViewById(R.id.radioButtonGroup)).getChildAt(option).performClick();
    }

    private static void remark(SurveyActivity a, int question, String text) {
        ((TextView) row(a, FORM, question).findViewById(R.id.remarks)).setText(text);
    }

    private static void next(SurveyActivity a) {
        current(a).findViewById(R.id.btnNext).performClick();
    }

    private static int shown(SurveyActivity a) {
        // Page index in the main ViewAnimator, as these tests use it: 0 job details, 1 form
        // choice, 2 BOS, 3 QOS, 4 submit, 5 compliance result.
        return a.getViewAnimatorMain().getDisplayedChild();
    }

    private static View current(SurveyActivity a) {
        return a.getViewAnimatorMain().getCurrentView();
    }

    /** Lays the screen out so that the shown page's RecyclerView binds its rows, and gives row pos. */
    private static View row(SurveyActivity a, int list, int pos) {
        View decor = a.getWindow().getDecorView();
        // An exact 720×8000 pass makes the page tall enough to lay out every row of these forms;
        // RecyclerView has holders only for laid-out rows, so the lookup below would give null
        // otherwise.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 8000);
        // Runs posted work, such as adapter updates, before the row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) current(a).findViewById(list)).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
