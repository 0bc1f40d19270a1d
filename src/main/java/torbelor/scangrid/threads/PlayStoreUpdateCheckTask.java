/*
 * Constructing this object is what triggers the update check. It asks Play Core, through a manager
 * built on the application context, for update info asynchronously. When an update is available it
 * launches an immediate in-app update flow for the given activity and then finishes that activity.
 * A failed lookup only shows the exception message in a toast.
 */
package torbelor.scangrid.threads;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import torbelor.scangrid.MyApplication;
import torbelor.scangrid.utils.Constants;

public class PlayStoreUpdateCheckTask {
    private static final String TAG = "UpdateCheckTask";

    private void checkUpdate(Activity context) {
    }

    /**
     * Both buttons finish the activity; "Update" first opens the store listing with an ACTION_VIEW
     * intent.
     */
    private void showUpdateDialog(Activity context, String onlineVersion, String whatsNew) {
        new AlertDialog.Builder(context).setMessage("A new update (v" + onlineVersion + ") is available. \n\n" + whatsNew)
                .setPositiveButton("Update", (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=torbelor.scangrid&hl=en"));
                    context.startActivity(intent);
                    context.finish();
                }).setNegativeButton("Later", (dialog, which) -> {
            context.finish();
        }).show();
    }

    public PlayStoreUpdateCheckTask(Activity context) {
        checkUpdate(context);
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(MyApplication.getMyApplicationContext());

        // Asynchronously fetches the update information from the Play Store.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // Only UPDATE_AVAILABLE starts the flow; any other availability state, such as no
            // update or one already in progress, does nothing.
            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.UPDATE_AVAILABLE) {
                // Request the update.
                update(context, appUpdateManager, appUpdateInfo);
            }
        })
                .addOnFailureListener(e -> {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                });
    }


    /**
     * Runs the IMMEDIATE flow; its result is delivered to the activity's onActivityResult under
     * Constants.playstoreAppUpdateRequestCode.
     */
    protected void update(Activity context, AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    context,
                    Constants.playstoreAppUpdateRequestCode);

            // Runs only when the flow launched without throwing; on SendIntentException the
            // activity stays open and a toast shows the error.
            context.finish();
        } catch (IntentSender.SendIntentException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
