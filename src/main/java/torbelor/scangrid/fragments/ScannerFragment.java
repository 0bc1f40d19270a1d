/*
 * Shows a full-screen camera code scanner whose decoded text becomes a GET_JOB_DATA broadcast
 * carrying the text under JOB_ID, after which the fragment pops itself off the back stack. The
 * CodeScanner is built in onCreateView, its preview is started in onResume and its camera is
 * released in onPause, so the lifecycle order matters. Tapping the scanner view restarts the
 * preview, and the close button finishes the whole host activity. The host must be an
 * AppCompatActivity with a support action bar, which is hidden while the scanner shows.
 */
package torbelor.scangrid.fragments;

import static torbelor.scangrid.utils.Constants.GET_JOB_DATA;
import static torbelor.scangrid.utils.Constants.JOB_ID;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

import torbelor.scangrid.R;

public class ScannerFragment extends Fragment {


    private CodeScanner mCodeScanner;
    private Button mCloseScannerButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View root = inflater.inflate(R.layout.fragment_scanner, container, false);
        CodeScannerView scannerView = root.findViewById(R.id.scanner_view);
        // The scanner is bound to the activity captured above, which the decode callback also uses
        // to reach the UI thread.
        mCodeScanner = new CodeScanner(activity, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // The decode callback may run off the main thread, so the broadcast and the
                // back-stack pop are posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction(GET_JOB_DATA);
                        intent.putExtra(JOB_ID, result.getText());
                        // Any receiver registered for GET_JOB_DATA gets the raw scanned text as
                        // the JOB_ID extra.
                        getActivity().sendBroadcast(intent);
                        getFragmentManager().popBackStack();
                    }
                });
            }
        });
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeScanner.startPreview();
            }
        });
        mCloseScannerButton = root.findViewById(R.id.closeScannerButton);
        mCloseScannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Casting and calling hide() assumes the host extends AppCompatActivity and has an action
        // bar; otherwise this throws.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.getSupportActionBar().hide();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preview is (re)started each time the fragment returns to the foreground.
        mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {
        // The camera is freed before the superclass pause so it is not held while the fragment is
        // in the background.
        mCodeScanner.releaseResources();
        super.onPause();
    }
}
