/*
 * Reads the installed version code, fetches an update manifest for this package, then passes the
 * result to UpdateResultTask on the UI thread. It passes the manifest and version, or the
 * exception that stopped them, along with the force flag and preferences.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONObject;

public final class VersionCheckTask implements Runnable {

    public final Activity activity;
    public final boolean forceUpdate;
    public final SharedPreferences prefs;

    public VersionCheckTask(Activity activity, boolean force, SharedPreferences prefs) {
        this.activity = activity;
        this.forceUpdate = force;
        this.prefs = prefs;
    }

    @Override
    public final void run() {
        // If getPackageInfo throws, the version stays 0 and info stays null. If the fetch throws,
        // the version is set but info is null, and error holds the cause.
        long currentVersion = 0;
        JSONObject info = null;
        Exception error = null;
        try {
            currentVersion = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0)
                    .getLongVersionCode();
            info = UpdateChecker.fetchManifest(activity.getPackageName());
        } catch (Exception ex) {
            error = ex;
        }
        activity.runOnUiThread(new UpdateResultTask(activity, error, forceUpdate, prefs, info, currentVersion));
    }
}
