/*
 * Shows the scanner and turns its result into a survey launch. onCreate adds ScannerFragment only
 * on a fresh start; a recreated activity gets its fragment back from saved state. onCreate also
 * registers a receiver for GET_JOB_DATA broadcasts. When one arrives, the receiver starts
 * SurveyActivity with the same action and the broadcast's JOB_ID extra, then finishes. onDestroy
 * removes the receiver, so it lives exactly as long as the activity.
 */
package torbelor.scangrid.activities;

import static torbelor.scangrid.utils.Constants.GET_JOB_DATA;
import static torbelor.scangrid.utils.Constants.JOB_ID;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import torbelor.scangrid.fragments.ScannerFragment;

/**
 * Hosts ScannerFragment. The fragment broadcasts the decoded job id, and this screen opens the
 * survey for it and closes.
 */
public class ScannerActivity extends AppCompatActivity {

    private final BroadcastReceiver jobDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent surveyIntent = new Intent(ScannerActivity.this, SurveyActivity.class);
            surveyIntent.setAction(GET_JOB_DATA);
            surveyIntent.putExtra(JOB_ID, intent.getStringExtra(JOB_ID));
            startActivity(surveyIntent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ScannerFragment()).commit();
        }
        // The fragment's broadcast comes from this app, so the receiver need not be exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 (API 33), registerReceiver takes an export flag. Older versions only
            // have the two-argument form.
            registerReceiver(jobDataReceiver, new IntentFilter(GET_JOB_DATA), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(jobDataReceiver, new IntentFilter(GET_JOB_DATA));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, which runs every time. It happens before
        // super.onDestroy, so the receiver does not outlive the activity.
        unregisterReceiver(jobDataReceiver);
        super.onDestroy();
    }
}
