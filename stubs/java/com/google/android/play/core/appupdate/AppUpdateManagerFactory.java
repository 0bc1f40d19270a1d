// Stand-in for Play Core's AppUpdateManagerFactory (not served by any registry): a stand-in store answering "no update available" unless a test calls setAnswer.
package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateManagerFactory {
    static int availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
    static Exception failure;
    static int startedFlowType = -1;

    private AppUpdateManagerFactory() { }

    public static AppUpdateManager create(Context context) { return new AppUpdateManager(); }

    /**
     * For tests: every later update check answers updateAvailability (an UpdateAvailability
     * constant), or fails with failure when it is not null. Also forgets any started flow.
     * setAnswer(UpdateAvailability.UPDATE_NOT_AVAILABLE, null) restores the default.
     */
    public static void setAnswer(int updateAvailability, Exception failure) {
        availability = updateAvailability;
        AppUpdateManagerFactory.failure = failure;
        startedFlowType = -1;
    }

    /** For tests: the AppUpdateType of the last update flow started, or -1 if none since setAnswer. */
    public static int getStartedFlowType() { return startedFlowType; }
}
