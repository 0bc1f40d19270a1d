/*
 * Main screen after login. It loads the stored session from shared preferences, hands the id and
 * token to NetworkUtils, and builds a navigation drawer whose menu depends on the stored user
 * type. Both menus list Home, two report groups of three children each, Leave and Logout; the
 * non-employee menu adds Reset Password before Logout, which shifts Logout's group position. A
 * child tap records the chosen group and child in preferences before opening a report screen.
 * Logout clears every preference and returns to IntroActivity.
 */
package torbelor.scangrid.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dvinfosys.model.ChildModel;
import com.dvinfosys.model.HeaderModel;
import com.dvinfosys.ui.NavigationListView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;

import torbelor.scangrid.BuildConfig;
import torbelor.scangrid.R;
import torbelor.scangrid.threads.NetworkUtils;
import torbelor.scangrid.threads.PlayStoreUpdateCheckTask;
import torbelor.scangrid.utils.AnimationUtils;
import torbelor.scangrid.utils.Constants;
import torbelor.scangrid.utils.PermissionUtils;
import torbelor.scangrid.utils.Utils;

public class MainActivity extends AppCompatActivity {

    private Context mContext;
    /**
     * Session values read from preferences in onCreate; each is an empty string when no login has
     * been stored.
     */
    private String email;
    private String token;
    private String role;
    private String _id;
    private String _user_type;
    private NavigationListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FirebaseApp.initializeApp(this);

        // Creates the picture folder that survey photos are saved in.
        NetworkUtils.INSTANCE.getFilePath();

        Log.d(Constants.TAG, "InDebugMode : " + Utils.inDebugMode());

        mContext = getApplicationContext();
        PermissionUtils.getInstance().initialize(this);
        AnimationUtils.init();

        new PlayStoreUpdateCheckTask(this);

        SharedPreferences preferences = getApplicationContext().getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        email = preferences.getString("key_user_email", "");
        token = preferences.getString("key_user_token", "");
        role = preferences.getString("key_user_role", "");
        _id = preferences.getString("key_id", "");
        _user_type = preferences.getString("key_user_type", "");

        // Called with empty strings when no id or token is stored.
        NetworkUtils.checkPasswordValidity(this, _id, token);

        // Must come after the preference reads, because updateUI picks the drawer menu from
        // _user_type.
        updateUI();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action, so it never reaches the superclass
        // handler.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateUI() {
        Button btnscanqrcode = findViewById(R.id.btnscanqrcode);
        btnscanqrcode.setOnClickListener(view -> openSurveyActivity());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Aligns the toggle icon with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps the drawer icons in their own colours instead of the default
        // tint.
        navigationView.setItemIconTintList(null);

        listView = findViewById(R.id.expandable_navigation);

        // Any user type other than the employee constant, including an empty one when nothing is
        // stored, gets the vendor menu.
        if (_user_type.equalsIgnoreCase(Constants.PG_EMPLOYEE)) {
            setNavMenuForEmployee(listView, drawer);
        } else {
            setNavMenuForVendor(listView, drawer);
        }

        setNavHeaderTitle(navigationView);
    }

    private void setNavHeaderTitle(NavigationView navigationView) {
        // Header values come from the launching intent's extras, which IntroActivity fills from
        // the preferences; when an extra is absent, setText receives null and the field shows
        // blank.
        Intent intent = getIntent();

        //Retrieving the header menu layout of navigation menu
        View hView = navigationView.getHeaderView(0);

        //initialising the objects of the header menu
        TextView navUsername = hView.findViewById(R.id.username);
        TextView navUserEmail = hView.findViewById(R.id.useremail);

        //setting the title of header menu from the extras of the launching intent
        navUsername.setText(intent.getStringExtra("key_username"));
        navUserEmail.setText(intent.getStringExtra("key_user_email"));

        TextView appVersion = hView.findViewById(R.id.app_version);
        // Produces text of the form "Version <name> (<code>) - <variant>".
        String appName = Utils.getAppVersionName(this) + " (" + Utils.getAppVersionCode(this) + ") - " + BuildConfig.BUILD_VARIANT;
        appVersion.setText("Version " + appName);
    }

    private void setNavMenuForEmployee(NavigationListView listView, DrawerLayout drawerLayout) {

        // Group positions follow the order of the addHeaderModel calls: 0 Home, 1 BOS Reports, 2
        // QOS Reports, 3 Leave, 4 Logout; the switch below depends on that order.
        listView
                .init(this)
                .addHeaderModel(new HeaderModel("Home", R.drawable.ic_nav_home, false, false, true))
                .addHeaderModel(new HeaderModel("BOS Reports", R.drawable.ic_nav_bos_reports, true)
                        .addChildModel(new ChildModel("Planned Vs Done"))
                        .addChildModel(new ChildModel("Safe/Unsafe %"))
                        .addChildModel(new ChildModel("Critical BOS observation")))
                .addHeaderModel(new HeaderModel("QOS Reports", R.drawable.ic_nav_qos_reports, true)
                        .addChildModel(new ChildModel("Planned Vs Done"))
                        .addChildModel(new ChildModel("Safe/Unsafe %"))
                        .addChildModel(new ChildModel("Critical QOS observation")))
                .addHeaderModel(new HeaderModel("Leave", R.drawable.ic_nav_holiday))
                .addHeaderModel(new HeaderModel("Logout", R.drawable.ic_nav_logoff))
                .build()
                .addOnGroupClickListener((parent, view, groupPosition, id) -> {
                    listView.setSelected(groupPosition);
                    // Only childless headers close the drawer, so tapping a report group leaves
                    // the drawer open for the group to expand.
                    if (!listView.getListHeader().get(groupPosition).isHasChild()) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }
                    // Home (0) and the two report groups have no case; they only get the selection
                    // and the default expand or collapse.
                    switch (groupPosition) {
                        case 3:
                            Intent notification = new Intent(MainActivity.this,
                                    LeavesActivity.class);
                            startActivity(notification);

                            break;
                        case 4:

                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
                            // Clearing also removes the login flag, so IntroActivity shows its
                            // login buttons instead of coming back here.
                            sharedPreferences.edit().clear().apply();
                            Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                    }
                    // Returning false leaves the click unconsumed, so the list still expands or
                    // collapses groups that have children.
                    return false;
                }).addOnChildClickListener((parent, view, groupPosition, childPosition, id) -> {
            listView.setSelected(groupPosition, childPosition);
            drawerLayout.closeDrawer(GravityCompat.START);
            // The screen is picked by child position alone, so "Planned Vs Done" under either
            // report group opens PlanVsDoneActivity; only the saved group position tells BOS from
            // QOS.
            switch (childPosition) {
                case 0:
                    setPositionDetails(groupPosition, childPosition, id);
                    Intent intentPlannedBos = new Intent(MainActivity.this, PlanVsDoneActivity.class);
                    startActivity(intentPlannedBos);
                    break;

                case 1:
                    setPositionDetails(groupPosition, childPosition, id);
                    Intent intentSafeUnsafe = new Intent(MainActivity.this, SafeUnsafeActivity.class);
                    startActivity(intentSafeUnsafe);
                    break;
                case 2:
                    setPositionDetails(groupPosition, childPosition, id);
                    Intent intentCritical = new Intent(MainActivity.this, CriticalObservationActivity.class);
                    startActivity(intentCritical);
                    break;
            }
            return false;
        });
    }

    private void setNavMenuForVendor(NavigationListView listView, DrawerLayout drawerLayout) {
        // Same layout as the employee menu except that Reset Password sits at position 4, which
        // moves Logout to 5.
        listView
                .init(this)
                .addHeaderModel(new HeaderModel("Home", R.drawable.ic_nav_home, false, false, true))
                .addHeaderModel(new HeaderModel("BOS Reports", R.drawable.ic_nav_bos_reports, true)
                        .addChildModel(new ChildModel("Planned Vs Done"))
                        .addChildModel(new ChildModel("Safe/Unsafe %"))
                        .addChildModel(new ChildModel("Critical BOS observation")))
                .addHeaderModel(new HeaderModel("QOS Reports", R.drawable.ic_nav_qos_reports, true)
                        .addChildModel(new ChildModel("Planned Vs Done"))
                        .addChildModel(new ChildModel("Safe/Unsafe %"))
                        .addChildModel(new ChildModel("Critical QOS observation")))
                .addHeaderModel(new HeaderModel("Leave", R.drawable.ic_nav_holiday))
                .addHeaderModel(new HeaderModel("Reset Password", R.drawable.ic_password))
                .addHeaderModel(new HeaderModel("Logout", R.drawable.ic_nav_logoff))
                .build()
                .addOnGroupClickListener((parent, view, groupPosition, id) -> {
                    listView.setSelected(groupPosition);
                    if (!listView.getListHeader().get(groupPosition).isHasChild()) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }

                    // Positions here are 3 Leave, 4 Reset Password, 5 Logout; changing the header
                    // order above means changing these cases too.
                    switch (groupPosition) {
                        case 3:
                            Intent notification = new Intent(MainActivity.this,
                                    LeavesActivity.class);
                            startActivity(notification);
                            break;

                        case 4:
                            Intent intent = new Intent(MainActivity.this,
                                    ResetPasswordActivity.class);
                            startActivity(intent);
                            break;

                        case 5:
                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
                            // As in the employee menu, clearing drops the login flag so
                            // IntroActivity asks for a login again.
                            sharedPreferences.edit().clear().apply();
                            Intent login = new Intent(MainActivity.this, IntroActivity.class);
                            startActivity(login);
                            finish();
                            break;
                    }
                    return false;
                }).addOnChildClickListener((parent, view, groupPosition, childPosition, id) -> {
            listView.setSelected(groupPosition, childPosition);
            drawerLayout.closeDrawer(GravityCompat.START);
            switch (childPosition) {
                case 0:
                    setPositionDetails(groupPosition, childPosition, id);
                    Intent intentPlannedBos = new Intent(MainActivity.this, PlanVsDoneActivity.class);
                    startActivity(intentPlannedBos);
                    break;

                case 1:
                    setPositionDetails(groupPosition, childPosition, id);
                    Intent intentSafeUnsafe = new Intent(MainActivity.this, SafeUnsafeActivity.class);
                    startActivity(intentSafeUnsafe);
                    break;
                case 2:
                    setPositionDetails(groupPosition, childPosition, id);
                    Intent intentCritical = new Intent(MainActivity.this, CriticalObservationActivity.class);
                    startActivity(intentCritical);
                    break;
            }
            return false;
        });
    }

    /**
     * Each call overwrites the previous values under fixed keys; for example, tapping "Safe/Unsafe
     * %" under QOS Reports stores group 2, child 1 and the id the list passed for that child.
     */
    private void setPositionDetails(int groupPosition, int childPosition, long id) {
        //Save the selected group and child positions for the report screens.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("key_groupPosition", groupPosition);
        editor.putInt("key_childPosition", childPosition);
        editor.putLong("key_child_view_id", id);
        // apply updates memory at once and writes to disk in the background, so the report screen
        // started right after this call already sees the new values.
        editor.apply();
    }

    public void openSurveyActivity() {
        Intent intentProjects = new Intent(this, ScannerActivity.class);
        startActivity(intentProjects);
    }

}
