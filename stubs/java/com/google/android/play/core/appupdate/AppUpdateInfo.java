// Stand-in for Play Core's update info (an app-store service, not served here): the store never
// has an update, so the app falls back to its own server's version check.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {

    /** UpdateAvailability.UPDATE_NOT_AVAILABLE */
    public int updateAvailability() {
        return 1;
    }
}
