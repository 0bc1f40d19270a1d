/*
 * Reads the signed-in user's email, token, role and id from shared preferences, then, unless the
 * activity reports its survey as locked, starts a job query and sets up the survey form for
 * submission. The responsible-person field gets name suggestions, and the submit button checks
 * that a name was entered before it shows a progress bar and sends the survey with the stored
 * credentials. The credential fields are set by createRequest and read later by the click handler,
 * so createRequest must run before a submit click.
 */
package torbelor.scangrid.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.util.HashMap;

import torbelor.scangrid.R;
import torbelor.scangrid.adapters.SurveyFormAdapter;
import torbelor.scangrid.objects.SurveyResponse;
import torbelor.scangrid.threads.NetworkUtils;
import torbelor.scangrid.utils.Constants;

public class SurveyFormHandler {

    private ListView jobDetailsList;
    private View jobDetailsView;
    private ProgressBar mProgressBar;
    public SurveyResponse mSurveyResponse;
    private String formCtx = Constants.EBOS;
    Button mButton;
    private String email, token, role, _id;

    /**
     * Each call reloads the credentials and, when the survey is unlocked, replaces the submit
     * button's listener, so repeated calls do not stack handlers.
     */
    protected void createRequest(SurveyActivity activity, ViewAnimator viewAnimatorMain, String jobId, SurveyFormAdapter.SurveyFormClickListener callback) {

        // A missing key yields an empty string, so the values passed on to the network calls are
        // never null.
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        email = sharedPreferences.getString("key_user_email", "");
        token = sharedPreferences.getString("key_user_token","");
        role = sharedPreferences.getString("key_user_role","");
        _id = sharedPreferences.getString("key_id","");

        HashMap<String, String> params = new HashMap<>();
        params.put("jobId", jobId);
        params.put("email", email);



        // While locked, the call only logs: no query is sent and the form is left as it was.
        if (!activity.getSurveyLock()) {
            NetworkUtils.jobIdQuery(activity, viewAnimatorMain, jobId, token, callback);

            AutoCompleteTextView responsiblePersonContainer = activity.findViewById(R.id.responsible_person);
            // Suggestions come from a fixed string-array resource, but the field still accepts any
            // typed name.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,android.R.layout.simple_list_item_1, activity.getResources().getStringArray(R.array.responsible_persons));
            responsiblePersonContainer.setAdapter(adapter);
            mButton = activity.findViewById(R.id.submitButton);
            mButton.setOnClickListener(a -> {

                String responsiblePersonName = responsiblePersonContainer.getText().toString();
                // A blank name shows a toast and sends nothing, so the progress bar stays hidden.
                if (responsiblePersonName.isEmpty()) {
                    Toast.makeText(activity,"Please enter the responsible person name", Toast.LENGTH_LONG).show();
                } else {
                    activity.findViewById(R.id.progressBarSubmit).setVisibility(View.VISIBLE);
                    NetworkUtils.submitSurvey(activity, viewAnimatorMain, jobId, email, token, role, _id, responsiblePersonName);

                    // The keyboard is hidden only when some view has focus, using the clicked
                    // button's window token.
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(a.getWindowToken(), 0);
                    }
                }
            });
        } else {
            Log.d(Constants.TAG, "Got new broadcast when survey is locked");
        }

    }
}
