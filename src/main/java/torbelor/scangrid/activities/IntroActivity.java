/*
 * Entry screen that either resumes a saved login or offers two login routes and stores the session
 * they return. A stored login flag decides the path at start. When it is set, the saved token goes
 * to the application object and MainActivity opens with every stored preference copied into its
 * intent extras. Otherwise each button starts a login screen for a result. onActivityResult then
 * parses the returned JSON, saves it with saveSession and makes the same hand-off.
 */
package torbelor.scangrid.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import torbelor.scangrid.MyApplication;
import torbelor.scangrid.R;
import torbelor.scangrid.threads.PlayStoreUpdateCheckTask;
import torbelor.scangrid.utils.Constants;
import torbelor.scangrid.utils.Utils;

public class IntroActivity extends AppCompatActivity {

    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_main);

        new PlayStoreUpdateCheckTask(this);

        pref = getApplicationContext().getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        // Only saveSession sets this flag, and the main screen's logout clears all preferences, so
        // it marks a completed login that has not been logged out.
        boolean isLoggedInSuccess = pref.getBoolean("key_logged_in_success", false);

        // An empty string is passed when no token is stored.
        if (isLoggedInSuccess) {
            ((MyApplication) getApplication()).setToken(pref.getString("key_user_token", ""));
            Intent intent = new Intent(this, MainActivity.class);

            Map<String, ?> stringStringMap = pref.getAll();
            // MainActivity reads the user name and email for its drawer header from these extras,
            // not from the preferences.
            intent.putExtras(Utils.convertMapToBundle(stringStringMap));

            startActivity(intent);
            // Finishing removes this screen from the back stack, so back from the main screen does
            // not return here.
            finish();
        } else {
            findViewById(R.id.mLoginButton).setOnClickListener(view -> {
                Intent intent = new Intent(IntroActivity.this, WebViewActivity.class);
                // Both login screens share one request code, so onActivityResult handles their
                // results the same way.
                startActivityForResult(intent, Constants.LoginRequestCode);
            });

            findViewById(R.id.mLoginButtonAlternate).setOnClickListener(view -> {
                Intent intent = new Intent(IntroActivity.this, VendorLogin.class);
                startActivityForResult(intent, Constants.LoginRequestCode);
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent carrying a MESSAGE extra is handled, whatever the result code; a
        // parse error or missing key is caught below and leaves the user on this screen.
        if (requestCode == Constants.LoginRequestCode && data != null) {
            String msg = data.getStringExtra("MESSAGE");
            if (msg != null) {
                try {
                    saveSession(new JSONObject(msg));

                    Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                    // Read after saveSession's apply, which updates the in-memory preferences at
                    // once, so the new session values are already in these extras.
                    Map<String, ?> stringStringMap = pref.getAll();
                    intent.putExtras(Utils.convertMapToBundle(stringStringMap));
                    startActivity(intent);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.d(Constants.TAG, "Login result received");
        }
    }

    /**
     * If any of the six keys is absent, getString throws before apply(). Nothing is saved,
     * key_logged_in_success stays unset, and the exception reaches the caller.
     */
    private void saveSession(JSONObject msg) throws JSONException {
        SharedPreferences.Editor edit = pref.edit();

        try {

            edit.putString("key_username", msg.getString("key_username"));
            edit.putString("key_user_email", msg.getString("key_user_email"));
            edit.putString("key_user_type", msg.getString("key_user_type"));
            edit.putString("key_user_token", msg.getString("key_user_token"));
            edit.putString("key_id", msg.getString("key_id"));
            edit.putString("key_user_role", msg.getString("key_user_role"));
            edit.putBoolean("key_logged_in_success", true);

            edit.apply();

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
