/*
 * Robolectric tests of sign-in and session handling against the HTTP server Harness starts for
 * each test. The app's preferences file is read directly, and the tests assert on its keys and on
 * the token held by MyApplication. Activities are followed through the application's queue of
 * started intents: started() discards entries until it reaches the wanted class, and launch()
 * builds that activity from the very intent the app sent. tearDown stops the server and resets the
 * store update answer so that no update or error carries into the next test.
 */
package torbelor.scangrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.dvinfosys.ui.NavigationListView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import torbelor.scangrid.activities.IntroActivity;
import torbelor.scangrid.activities.MainActivity;
import torbelor.scangrid.activities.VendorLogin;
import torbelor.scangrid.activities.WebViewActivity;
import torbelor.scangrid.utils.Constants;
import torbelor.scangrid.utils.Utils;

/** The start, employee and vendor sign-in, logout, an expired session, the store update check, and the rules of login, the 401 interceptor and convertMapToBundle. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        // Mode 0 is MODE_PRIVATE; this is the file the app itself writes its session to.
        pref = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFERENCES, 0);
    }

    @After
    public void tearDown() {
        Harness.server.stop();
        // Back to no update and no error, so the next test's start screen is not finished by an
        // update flow.
        AppUpdateManagerFactory.setAnswer(UpdateAvailability.UPDATE_NOT_AVAILABLE, null);
    }

    @Test
    public void introShowsLoginOrResumesSavedSession() {
        // With empty preferences both login buttons show and nothing is started.
        IntroActivity fresh = intro();
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.mLoginButton).getVisibility());
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.mLoginButtonAlternate).getVisibility());
        assertFalse(fresh.isFinishing());
        assertNull(next());

        Harness.vendor();
        // Clearing the in-memory token shows the start screen restoring it from key_user_token.
        app().setToken(null);
        IntroActivity intro = intro();
        assertEquals(pref.getString("key_user_token", null), app().getToken());
        Intent main = started(MainActivity.class);
        // The seven saved entries are each passed to MainActivity as extras with the same values.
        assertEquals(7, pref.getAll().size());
        for (Map.Entry<String, ?> e : pref.getAll().entrySet()) assertEquals(e.getKey(), e.getValue(), main.getExtras().get(e.getKey()));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void employeeSignsInWithSso() throws Exception {
        IntroActivity intro = intro();
        // The redirect carries a code; the web screen finishes once the sign-in completes.
        WebViewActivity web = sso(intro, "?code=SSO-CODE-2001").get();
        Harness.await(web::isFinishing);
        // Delivers the web screen's result to the start screen, as returning from it would.
        handBack(intro, web);
        assertSignedIn(intro, Constants.PG_EMPLOYEE, "T2001", "ravi.kumar@scangrid.example", "e-2001");
    }

    @Test
    public void ssoDeniedOrUnreachableShowsDialog() throws Exception {
        IntroActivity intro = intro();
        // An error redirect shows the Access Denied dialog, whose OK starts the start screen and
        // finishes the web one.
        ActivityController<WebViewActivity> web = sso(intro, "?error=access_denied&error_description=Not+in+group");
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("401 : Access Denied", shadowOf(denied).getTitle().toString());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(started(IntroActivity.class));
        assertTrue(web.get().isFinishing());
        web.destroy();

        // With the server down the code can't be exchanged, so an Unauthorised dialog shows and no
        // logged-in flag is saved.
        Harness.server.stop();
        sso(intro, "?code=SSO-CODE-2001");
        Harness.await(() -> "Unauthorised".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertFalse(pref.contains("key_logged_in_success"));
    }

    @Test
    public void vendorLogsIn() throws Exception {
        IntroActivity intro = intro();
        VendorLogin login = vendorLogin(intro, "vendor@acme.example", "Acme@123");
        Harness.await(login::isFinishing);
        handBack(intro, login);
        assertSignedIn(intro, Constants.PG_VENDOR, "acme.vendor", "vendor@acme.example", "v-1001");
    }

    @Test
    public void vendorLoginStatusBranches() throws Exception {
        // The user name form is used here, where vendorLogsIn signs in with the email.
        VendorLogin login = vendorLogin(intro(), "acme.vendor", "Wrong@123");
        awaitToast("Invalid username password");

        int port = Harness.server.port();
        Harness.server.stop();
        // A server of its own on the freed port answers every path with 503 and no body (-1
        // length).
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        failing.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        failing.start();
        try {
            login.findViewById(R.id.mVendorLoginButton).performClick();
            awaitToast("Service Unavailable");
        } finally {
            // stop(0) closes it at once, leaving nothing listening on the port.
            failing.stop(0);
        }

        login.findViewById(R.id.mVendorLoginButton).performClick();
        // With nothing listening the request fails and the toast starts with "Request failed ".
        Harness.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Request failed "));
        // Failure leaves the bar INVISIBLE, not GONE, and the login screen open.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.progressBar).getVisibility());
        assertFalse(login.isFinishing());
        assertFalse(pref.contains("key_logged_in_success"));
    }

    @Test
    public void logoutFromDrawerClearsSession() throws Exception {
        Harness.vendor();
        intro();
        MainActivity main = open(MainActivity.class);
        // MainActivity writes key_notification_required after its start-up request, so this marks
        // that request as answered.
        Harness.await(() -> pref.contains("key_notification_required"));
        NavigationListView list = main.findViewById(R.id.expandable_navigation);
        int logout = 0;
        while (!list.getListHeader().get(logout).getTitle().equals("Logout")) logout++;
        // A packed group position is converted to the flat list position performItemClick needs.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(logout)), logout);

        assertTrue(pref.getAll().isEmpty());
        assertTrue(main.isFinishing());
        IntroActivity intro = open(IntroActivity.class);
        assertFalse(intro.isFinishing());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.mLoginButton).getVisibility());
    }

    @Test
    public void unauthorizedAnswerEndsSession() throws Exception {
        // A session whose token the server never issued, so Main's request should come back
        // unauthorized.
        pref.edit().putString("key_user_type", Constants.PG_VENDOR).putString("key_user_email", "vendor@acme.example")
                .putString("key_user_token", "never-issued").putString("key_id", "v-1001")
                .putBoolean("key_logged_in_success", true).commit();
        intro();
        open(MainActivity.class);
        Harness.await(() -> pref.contains("key_notification_required"));
        assertNotNull(started(IntroActivity.class));
        // The five session keys written above must all be removed.
        for (String key : List.of("key_logged_in_success", "key_user_token", "key_user_type", "key_id", "key_user_email"))
            assertFalse(key, pref.contains(key));
    }

    @Test
    public void interceptorLeavesOtherErrorsAlone() throws Exception {
        // An id the server doesn't know; the answer is expected to leave the session in place.
        Harness.session(Constants.PG_VENDOR, "acme.vendor", "vendor@acme.example", "v-9999", "vendor");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.await(() -> pref.contains("key_notification_required"));
        assertFalse(pref.getBoolean("key_notification_required", true));
        assertTrue(pref.getBoolean("key_logged_in_success", false));
        assertEquals(View.GONE, main.findViewById(R.id.txtPasswordValidity).getVisibility());
        assertNull(started(IntroActivity.class));
    }

    @Test
    public void storeUpdateFinishesScreenOrToastsFailure() {
        // A failing check toasts the exception's message and leaves the start screen open.
        AppUpdateManagerFactory.setAnswer(UpdateAvailability.UPDATE_NOT_AVAILABLE, new Exception("Store unreachable"));
        assertFalse(intro().isFinishing());
        assertEquals("Store unreachable", ShadowToast.getTextOfLatestToast());

        // An available update starts the immediate flow and finishes the screen.
        AppUpdateManagerFactory.setAnswer(UpdateAvailability.UPDATE_AVAILABLE, null);
        assertTrue(intro().isFinishing());
        assertEquals(AppUpdateType.IMMEDIATE, AppUpdateManagerFactory.getStartedFlowType());

        AppUpdateManagerFactory.setAnswer(UpdateAvailability.UPDATE_AVAILABLE, null);
        // The same rule holds for MainActivity with a saved session.
        Harness.vendor();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals(AppUpdateType.IMMEDIATE, AppUpdateManagerFactory.getStartedFlowType());
    }

    @Test
    public void convertMapToBundleKeepsEachType() throws Exception {
        // One entry for each value type the conversion handles, plus a set.
        Map<String, Object> map = new HashMap<>();
        map.put("s", "text");
        map.put("i", 7);
        map.put("l", 8L);
        map.put("b", true);
        map.put("f", 1.5f);
        map.put("d", 2.5d);
        map.put("j", new JSONObject().put("k", "v").put("n", 3));
        map.put("set", new HashSet<>(List.of("a")));
        Bundle b = Utils.convertMapToBundle(map);
        assertEquals("text", b.getString("s"));
        assertEquals(7, b.getInt("i"));
        assertEquals(8L, b.getLong("l"));
        assertTrue(b.getBoolean("b"));
        assertEquals(1.5f, b.getFloat("f"), 0);
        assertEquals(2.5d, b.getDouble("d"), 0);
        // A JSONObject becomes a nested Bundle that keeps its own value types.
        assertEquals("v", b.getBundle("j").getString("k"));
        assertEquals(3, b.getBundle("j").getInt("n"));
        // A type outside those is stored as its class's simple name.
        assertEquals("HashSet", b.getString("set"));
    }

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Drains the started activities up to the one of that class (the permission requests of Main are skipped). */
    private static Intent started(Class<?> c) {
        // Intents without a component, such as the permission requests, are skipped.
        for (Intent i; (i = next()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
        return null;
    }

    private static <T extends Activity> T open(Class<T> c) {
        return launch(c).get();
    }

    private static <T extends Activity> ActivityController<T> launch(Class<T> c) {
        // Fails with the class name when that screen was never started.
        return Robolectric.buildActivity(c, Objects.requireNonNull(started(c), c.getSimpleName() + " not started")).setup();
    }

    private static IntroActivity intro() {
        return Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    /** Opens the sign-in page and plays the sign-in service: it redirects to the app's redirect URI. */
    private static ActivityController<WebViewActivity> sso(IntroActivity intro, String query) {
        // The login button starts WebViewActivity, which is then built from that intent.
        intro.findViewById(R.id.mLoginButton).performClick();
        ActivityController<WebViewActivity> web = launch(WebViewActivity.class);
        WebView view = web.get().findViewById(R.id.mWebview);
        // Calling the WebViewClient with the redirect URI plus the query stands in for the page's
        // navigation.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, BuildConfig.redirectUri + query);
        return web;
    }

    private static VendorLogin vendorLogin(IntroActivity intro, String user, String password) {
        intro.findViewById(R.id.mLoginButtonAlternate).performClick();
        VendorLogin login = open(VendorLogin.class);
        ((EditText) login.findViewById(R.id.emailEt)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEt)).setText(password);
        login.findViewById(R.id.mVendorLoginButton).performClick();
        return login;
    }

    private static void handBack(IntroActivity intro, Activity login) {
        // The request intent, result code and result data go to the start screen together.
        shadowOf(intro).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    private void assertSignedIn(IntroActivity intro, String type, String username, String email, String id) {
        assertEquals(type, pref.getString("key_user_type", null));
        assertEquals(username, pref.getString("key_username", null));
        assertEquals(email, pref.getString("key_user_email", null));
        assertEquals(id, pref.getString("key_id", null));
        assertTrue(pref.getBoolean("key_logged_in_success", false));
        // The token in MyApplication must equal the saved one.
        assertEquals(pref.getString("key_user_token", null), app().getToken());
        Intent main = started(MainActivity.class);
        assertEquals(username, main.getStringExtra("key_username"));
        assertEquals(type, main.getStringExtra("key_user_type"));
        assertTrue(intro.isFinishing());
    }

    private static void awaitToast(String text) throws InterruptedException {
        Harness.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
