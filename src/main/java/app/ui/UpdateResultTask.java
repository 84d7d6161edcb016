/*
 * Clears the shared checking flag, then stops unless a dialog can be shown. An error, an
 * up-to-date version or a too-high minSdk each end the run, with a message only when showErrors is
 * set. A newer version gets a dialog whose download, later and cancel actions go to separate
 * listeners. checkedAt is saved only when the result has no error.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;

import com.renmelio.call369.R;

import org.json.JSONObject;

/** Applies the result of an update check. */
public final class UpdateResultTask implements Runnable {
    public final Activity activity;
    public final Exception error;
    public final boolean showErrors;
    public final SharedPreferences prefs;
    public final JSONObject remoteInfo;
    public final long installedVersion;

    public UpdateResultTask(
        Activity activity,
        Exception error,
        boolean showErrors,
        SharedPreferences prefs,
        JSONObject remoteInfo,
        long installedVersion
    ) {
        this.activity = activity;
        this.error = error;
        this.showErrors = showErrors;
        this.prefs = prefs;
        this.remoteInfo = remoteInfo;
        this.installedVersion = installedVersion;
    }

    @Override
    public final void run() {
        // The flag is cleared before any early return, so a later check can start whichever path
        // is taken.
        UpdateChecker.checking.set(false);
        // If no dialog can be shown, nothing else runs, including the checkedAt write.
        if (!UpdateChecker.canShowDialog(activity)) return;
        if (error != null) {
            if (showErrors) {
                UpdateChecker.showMessageDialog(activity, R.string.website_update_error);
            }
            return;
        }
        prefs.edit().putLong("checkedAt", System.currentTimeMillis()).apply();
        // optLong gives 0 for a missing key, so a missing versionCode never counts as newer.
        // Remote 42 against installed 42 is reported as current.
        long remoteCode = remoteInfo.optLong("versionCode");
        if (remoteCode <= installedVersion) {
            if (showErrors) {
                UpdateChecker.showMessageDialog(activity, R.string.website_update_current);
            }
            return;
        }
        // A missing minSdk reads as 0 and never blocks the offer.
        if (remoteInfo.optInt("minSdk") > Build.VERSION.SDK_INT) {
            if (showErrors) {
                UpdateChecker.showMessageDialog(activity, R.string.website_update_android);
            }
            return;
        }

        String body = activity.getString(R.string.website_update_body, remoteInfo.optString("versionName"));
        String notes = remoteInfo.optString("notes", "");
        // Notes are added after a blank line, and only when they are not empty.
        if (!notes.isEmpty()) {
            body = body + "\n\n" + remoteInfo.optString("notes");
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.website_update_available)
            .setMessage(body)
            .setPositiveButton(R.string.website_update_download, new DialogClickHandler(activity, remoteInfo, 5))
            .setNegativeButton(R.string.website_update_later, new DialogActionListener(prefs, 3))
            .setOnCancelListener(new DialogCancelListener(prefs, 1))
            .create();
        // Shown through UpdateChecker.showDialog rather than by calling show on the dialog.
        UpdateChecker.showDialog(activity, dialog);
    }
}
