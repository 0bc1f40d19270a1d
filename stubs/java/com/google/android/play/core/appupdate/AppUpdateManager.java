// Stand-in for Play Core's AppUpdateManager (not served by any registry): asks the stand-in store (see AppUpdateManagerFactory.setAnswer).
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    AppUpdateManager() { }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        Exception failure = AppUpdateManagerFactory.failure;
        return new Task<>(failure == null ? new AppUpdateInfo(AppUpdateManagerFactory.availability) : null, failure);
    }

    /** Starts nothing; only records the update type asked for (see AppUpdateManagerFactory.getStartedFlowType). */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        AppUpdateManagerFactory.startedFlowType = updateType;
        return true;
    }
}
