/*
 * Checks for app updates from a JSON manifest, but only when the installer recorded for the app is
 * not com.android.vending. checkForUpdates rate-limits unforced checks through a private
 * preferences file, lets only one check run at a time through the checking flag, and starts a
 * VersionCheckTask on its own thread. fetchManifest downloads the manifest over HTTPS with bounded
 * size and time, and returns it only if validateManifest accepts every field. showDialog ties a
 * dialog to application lifecycle callbacks and removes them again on dismissal.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import com.renmelio.call369.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateChecker {
    /**
     * Set by compareAndSet before a check thread starts, so a second call while a check runs
     * starts no new thread.
     */
    public static final AtomicBoolean checking = new AtomicBoolean();
    /** Manifest address; the JVM property call369.update.manifest overrides it (a local stand-in). */
    public static final String MANIFEST_URL = System.getProperty("call369.update.manifest", "https://updates.example/updates/call369-android-website.json");

    public static void checkForUpdates(Activity activity, boolean force) {
        if (!isNotFromPlayStore(activity) || activity.isFinishing() || activity.isDestroyed()) return;
        SharedPreferences prefs = activity.getSharedPreferences("website-app-updates-v1", Context.MODE_PRIVATE);
        long time = System.currentTimeMillis();
        // Unforced checks wait until laterUntil has passed and at least 6 hours (21,600,000 ms)
        // since checkedAt; a check 5 hours after the last one returns here.
        if (!force && (time < prefs.getLong("laterUntil", 0) || time - prefs.getLong("checkedAt", 0) < 21600000L))
            return;
        if (!checking.compareAndSet(false, true)) {
            // A forced check that finds one already running only shows the checking toast.
            if (force)
                Toast.makeText(activity, R.string.website_update_checking, Toast.LENGTH_SHORT).show();
            return;
        }
        if (force) Toast.makeText(activity, R.string.website_update_checking, Toast.LENGTH_SHORT).show();
        new Thread(new VersionCheckTask(activity, force, prefs), "website-update-check").start();
    }

    public static boolean isNotFromPlayStore(Activity activity) {
        try {
            // A null installer, as for sideloaded installs, compares unequal and gives true; a
            // RuntimeException here gives false, which disables checking.
            return !"com.android.vending".equals(activity.getPackageManager().getInstallerPackageName(activity.getPackageName()));
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean canShowDialog(Activity activity) {
        // Dialogs are shown only to a live activity that currently has window focus.
        return !activity.isFinishing() && !activity.isDestroyed() && activity.hasWindowFocus();
    }

    public static void showDialog(Activity activity, AlertDialog dialog) {
        if (!canShowDialog(activity)) return;
        final DialogLifecycleCallbacks cb = new DialogLifecycleCallbacks(activity, dialog);
        activity.getApplication().registerActivityLifecycleCallbacks(cb);
        dialog.setOnDismissListener(new LifecycleUnregisterListener(activity, cb));
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // If show() throws, no dismissal will follow, so the callbacks are unregistered here
            // instead.
            activity.getApplication().unregisterActivityLifecycleCallbacks(cb);
        }
    }

    public static void showMessageDialog(Activity activity, int message) {
        if (canShowDialog(activity)) {
            showDialog(activity, new AlertDialog.Builder(activity).setTitle(R.string.website_update_check).setMessage(message).setPositiveButton(android.R.string.ok, null).create());
        }
    }

    public static JSONObject fetchManifest(String expectedPackage) throws IOException, JSONException {
        URL url = new URL(MANIFEST_URL);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            // Redirects are not followed, so only a direct 200 response from the manifest URL is
            // accepted.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Cache-Control", "no-cache");
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                throw new IOException("Update service unavailable");
            try (InputStream input = connection.getInputStream(); ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // The body is capped at 64 KiB (65,536 bytes), checked before each write.
                    if (output.size() + read > 65536) throw new IOException("Manifest too large");
                    output.write(buffer, 0, read);
                }
                JSONObject manifest = new JSONObject(output.toString("UTF-8"));
                validateManifest(manifest, expectedPackage);
                return manifest;
            }
        } finally {
            connection.disconnect();
        }
    }

    public static void validateManifest(JSONObject manifest, String expectedPackage) throws MalformedURLException, JSONException {
        // Identity fields must match exactly, including packageName against the caller's expected
        // package; a mismatch throws IllegalArgumentException and a missing field throws
        // JSONException.
        if (manifest.getInt("schemaVersion") != 1 || !"call369".equals(manifest.getString("productId")) || !"android".equals(manifest.getString("platform")) || !"website".equals(manifest.getString("channel")) || !expectedPackage.equals(manifest.getString("packageName"))) {
            throw new IllegalArgumentException("Wrong channel");
        }
        // versionCode, as a JSON number or a string, must be 1 to 10 digits with no leading zero
        // and at most 2,100,000,000, so "42" passes and "042" fails. versionName must start with a
        // digit and be at most 64 characters.
        if (!manifest.get("versionCode").toString().matches("[1-9][0-9]{0,9}") || manifest.getLong("versionCode") > 2100000000L || !manifest.getString("versionName").matches("[0-9][A-Za-z0-9.\\-]{0,63}"))
            throw new IllegalArgumentException("Invalid version");
        // minSdk must be at least LOLLIPOP (API 21), and sha256 must be exactly 64 lowercase hex
        // characters.
        if (manifest.getInt("minSdk") < Build.VERSION_CODES.LOLLIPOP || !manifest.getString("sha256").matches("[a-f0-9]{64}"))
            throw new IllegalArgumentException("Invalid metadata");
        URL download = new URL(manifest.getString("downloadUrl"));
        // downloadUrl must use HTTPS on the manifest's own host, on the default port or 443, with
        // no user info, fragment or query, and with a path that ends in .apk and has no "..".
        if (!"https".equals(download.getProtocol()) || !new URL(MANIFEST_URL).getHost().equals(download.getHost()) || download.getPort() != -1 && download.getPort() != 443 || download.getUserInfo() != null || download.getRef() != null || download.getQuery() != null || !download.getPath().endsWith(".apk") || download.getPath().contains(".."))
            throw new IllegalArgumentException("Untrusted URL");
        // A missing notes field counts as empty, and notes longer than 2,000 characters are
        // rejected.
        if (manifest.optString("notes", "").length() > 2000)
            throw new IllegalArgumentException("Long notes");
    }
}
