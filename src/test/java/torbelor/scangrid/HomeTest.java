/*
 * Robolectric tests of the home screen and the screens it opens. Each test starts the local server
 * through Harness and stops it afterwards, and most save a session before launching. main()
 * reaches MainActivity the way a real launch does, through IntroActivity. The drawer tests click
 * flat list positions, where an expanded group's children take the places right after it. They
 * check both the screen started and the group and child positions stored in preferences. The other
 * tests cover the password notice, QR scanning, the installer download and the chart data.
 */
package torbelor.scangrid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.budiyev.android.codescanner.CodeScanner;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dvinfosys.model.ChildModel;
import com.dvinfosys.ui.NavigationListView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import torbelor.scangrid.activities.*;
import torbelor.scangrid.objects.DownloadModel;
import torbelor.scangrid.utils.Constants;
import torbelor.scangrid.utils.DownloadTask;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Matches how menu() renders a group with children: the title followed by the child titles in
     * brackets.
     */
    private static final String BOS = "BOS Reports[Planned Vs Done, Safe/Unsafe %, Critical BOS observation]";
    private static final String QOS = "QOS Reports[Planned Vs Done, Safe/Unsafe %, Critical QOS observation]";

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
    }

    @After
    public void tearDown() {
        Harness.server.stop();
        // Removes the frame file set by the scanning test, so no other test's scanner decodes it.
        System.clearProperty(CodeScanner.FRAME_PROPERTY);
    }

    @Test
    public void homeHeaderAndDrawerOpenReportWithGroupSaved() {
        SharedPreferences pref = Harness.employee();
        MainActivity main = main();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("T2001", text(header, R.id.username));
        assertEquals("ravi.kumar@scangrid.example", text(header, R.id.useremail));
        assertEquals("Version 2.5.0 (77) - prod", text(header, R.id.app_version));

        NavigationListView list = drawer(main);
        assertEquals("Home, " + BOS + ", " + QOS + ", Leave, Logout", menu(list));
        // Position 1 is the BOS group. Expanding it puts its three children at positions 2-4, so
        // position 3 is child 1, the Safe/Unsafe report.
        click(list, 1);
        assertTrue(list.isGroupExpanded(1));
        click(list, 3);
        assertEquals(SafeUnsafeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, pref.getInt("key_groupPosition", -1));
        assertEquals(1, pref.getInt("key_childPosition", -1));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Only the clicked child is drawn bold. Its sibling and the Home header stay normal.
        assertEquals(Typeface.BOLD, style(adapter.getChildView(1, 1, false, null, list), R.id.lblListItem));
        assertEquals(Typeface.NORMAL, style(adapter.getChildView(1, 0, false, null, list), R.id.lblListItem));
        assertEquals(Typeface.NORMAL, style(adapter.getGroupView(0, false, null, list), R.id.lblListHeader));
    }

    @Test
    public void drawerPositionsByUserType() {
        SharedPreferences pref = Harness.employee();
        MainActivity main = main();
        NavigationListView list = drawer(main);
        // With BOS collapsed, position 2 is QOS. Expanding it puts its children at 3-5, so
        // position 5 is child 2, and Leave and Logout move to 6 and 7.
        click(list, 2);
        click(list, 5);
        assertStarted(main, CriticalObservationActivity.class);
        assertEquals(2, pref.getInt("key_groupPosition", -1));
        assertEquals(2, pref.getInt("key_childPosition", -1));
        click(list, 6);
        assertStarted(main, LeavesActivity.class);
        click(list, 7);
        assertStarted(main, IntroActivity.class);
        // Logout finishes MainActivity and empties the preferences.
        assertTrue(main.isFinishing() && pref.getAll().isEmpty());

        // vendor() writes the new session into the same preferences file, so pref reads it.
        Harness.vendor();
        main = main();
        list = drawer(main);
        assertEquals("Home, " + BOS + ", " + QOS + ", Leave, Reset Password, Logout", menu(list));
        // The vendor menu has one more group. After BOS expands, the flat order is Home 0, BOS 1,
        // its children 2-4, QOS 5, Leave 6, Reset Password 7 and Logout 8.
        click(list, 1);
        click(list, 2);
        assertStarted(main, PlanVsDoneActivity.class);
        assertEquals(1, pref.getInt("key_groupPosition", -1));
        assertEquals(0, pref.getInt("key_childPosition", -1));
        click(list, 6);
        assertStarted(main, LeavesActivity.class);
        click(list, 7);
        assertStarted(main, ResetPasswordActivity.class);
        // Reset Password opens its screen but, unlike Logout, leaves MainActivity running.
        assertFalse(main.isFinishing());
        click(list, 8);
        assertStarted(main, IntroActivity.class);
        assertTrue(main.isFinishing() && pref.getAll().isEmpty());
    }

    @Test
    public void expiredPasswordNoticeShownAndStored() throws Exception {
        SharedPreferences pref = Harness.session(Constants.PG_VENDOR, "bolt.vendor", "vendor@bolt.example", "v-1002", "vendor");
        TextView notice = main().findViewById(R.id.txtPasswordValidity);
        // The notice is filled from a network answer on another thread, so await pumps the main
        // looper until the notice is shown.
        Harness.await(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("Your password expired on 2026-03-06. Please reset it.", notice.getText().toString());
        assertTrue(pref.getBoolean("key_notification_required", false));
        assertEquals("2026-03-06", pref.getString("key_expiryDate", null));
        // The displayed text is stored verbatim under key_notification, next to the flag and the
        // expiry date.
        assertEquals(notice.getText().toString(), pref.getString("key_notification", null));
    }

    @Test
    public void passwordNoticeHiddenOnErrorAndFailure() throws Exception {
        SharedPreferences pref = Harness.employee();
        TextView notice = main().findViewById(R.id.txtPasswordValidity);
        // Waits on the stored flag, not on the view: GONE is also the view's state before any
        // answer arrives, so only the flag shows the check has finished.
        Harness.await(() -> pref.contains("key_notification_required"));
        assertEquals(View.GONE, notice.getVisibility());
        assertFalse(pref.getBoolean("key_notification_required", true));

        // Drops the employee session before the vendor signs in.
        pref.edit().clear().commit();
        Harness.vendor();
        // With the server down the request fails. The notice must still end up hidden, the flag
        // false and no notice text stored.
        Harness.server.stop();
        TextView failed = main().findViewById(R.id.txtPasswordValidity);
        Harness.await(() -> pref.contains("key_notification_required"));
        assertEquals(View.GONE, failed.getVisibility());
        assertFalse(pref.getBoolean("key_notification_required", true));
        assertNull(pref.getString("key_notification", null));
    }

    /**
     * Native graphics mode lets Bitmap pixels and PNG encoding actually work for the generated QR
     * image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedQrCodeOpensItsSurvey() throws Exception {
        Harness.vendor();
        MainActivity main = main();
        main.findViewById(R.id.btnscanqrcode).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        // First run: no frame property is set, so nothing is decoded and no activity starts. The
        // close button only finishes the screen.
        ScannerActivity closed = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(closed).getNextStartedActivity());
        closed.findViewById(R.id.closeScannerButton).performClick();
        assertTrue(closed.isFinishing());

        // Draws the QR code for J1001 pixel by pixel, black where a module is set, and saves it as
        // a PNG. The frame property then points the scanner at that file.
        BitMatrix code = new QRCodeWriter().encode("J1001", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++) picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        File png = File.createTempFile("job", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(CodeScanner.FRAME_PROPERTY, png.getPath());
        // Same scan intent as before. This time the decoded id goes from the fragment's broadcast
        // to the activity's receiver, which starts SurveyActivity and finishes.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent survey = shadowOf(scanner).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals(Constants.GET_JOB_DATA, survey.getAction());
        assertEquals("J1001", survey.getStringExtra(Constants.JOB_ID));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void downloadSavesFileAndStartsInstaller() throws Exception {
        byte[] apk = "APK-BYTES".getBytes();
        // Port 0 lets the system pick a free loopback port; the handler serves fixed bytes.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/app.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        http.start();
        try {
            new DownloadTask().execute(new DownloadModel(
                    new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/app.apk"), "app.apk", "downloads"));
            // DownloadTask shows the saved file's path in a toast when it is done, so the first
            // toast marks completion.
            Harness.await(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            http.stop(0);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.apk");
        assertEquals(file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The installer gets a content URI for the cache copy, not a file path, with read
        // permission granted on the intent.
        assertEquals(Uri.parse("content://torbelor.scangrid.fileprovider/cache/app.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cut.createContext("/app.apk", ex -> {
            // A length of 0 makes the server send a chunked body. The handler then throws partway
            // through, so the client sees a broken transfer.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(apk);
            ex.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        cut.start();
        DownloadTask broken = new DownloadTask();
        broken.execute(new DownloadModel(new URL("http://127.0.0.1:" + cut.getAddress().getPort() + "/app.apk"), "app.apk", "downloads"));
        try {
            // Waits for the task's background work to end. Idling the looper afterwards runs
            // whatever it posts, and no installer may start.
            broken.get(10, TimeUnit.SECONDS);
        } finally {
            cut.stop(0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void chartsShowVisitorsByYear() {
        // The activity plots fixed sample data. The bar x values are years, and the pie labels are
        // year strings.
        BarChartGraphActivity charts = Robolectric.buildActivity(BarChartGraphActivity.class).setup().get();
        BarChart bar = charts.findViewById(R.id.barchart);
        assertEquals("2014=420 2015=475 2016=508 2017=660 2018=550 2019=630 2020=470",
                bar.getData().getDataSets().get(0).getEntries().stream()
                        .map(e -> (int) e.getX() + "=" + (int) e.getY()).collect(Collectors.joining(" ")));
        List<PieEntry> slices = ((PieChart) charts.findViewById(R.id.piechart)).getData().getDataSet().getEntries();
        assertEquals("2014=508 2015=600 2016=750 2017=600 2018=670 2019=510 2020=508",
                slices.stream().map(e -> e.getLabel() + "=" + (int) e.getY()).collect(Collectors.joining(" ")));
    }

    /** MainActivity as IntroActivity starts it from the saved session. */
    private static MainActivity main() {
        // Grants camera and storage permissions first. The intent IntroActivity starts is then
        // replayed to build MainActivity, so MainActivity receives exactly what IntroActivity
        // sends.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
    }

    private static NavigationListView drawer(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Idling runs the pending layout, so the list has row views for click() to find.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.expandable_navigation);
    }

    private static void click(NavigationListView list, int flat) {
        // getChildAt counts only visible rows, so the flat position is offset by the first visible
        // one. Idling afterwards lets the click's effects, such as expanding a group or starting
        // an activity, complete.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static String menu(NavigationListView list) {
        // Child titles are appended only when hasChild is set, whatever the child list holds.
        return list.getListHeader().stream().map(h -> h.getTitle() + (h.isHasChild() ? h.getChildModelList().stream()
                .map(ChildModel::getTitle).collect(Collectors.joining(", ", "[", "]")) : ""))
                .collect(Collectors.joining(", "));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int style(View row, int id) {
        Typeface face = ((TextView) row.findViewById(id)).getTypeface();
        // A TextView with no typeface set returns null, which counts here as NORMAL.
        return face == null ? Typeface.NORMAL : face.getStyle();
    }
}
