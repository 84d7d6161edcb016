/*
 * Reads or writes a given content Uri through the content resolver, then posts the outcome to the
 * UI thread as a separate runnable. The branches cover exporting a CSV, importing numbers from a
 * CSV, writing a backup, reading a backup, and importing a CSV or text list. The file work runs on
 * whatever thread calls run, and only the result callbacks go through runOnUiThread. Each branch
 * reports success and failure with different runnable classes or codes.
 */
package app.ui;

import android.net.Uri;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;

/** Hosts several straightforward Runnable call sites, distinguished by an action code. */
public final class FileIoRunnable implements Runnable {
    public final MainActivity activity;
    public final int action;
    public final Uri uri;

    public FileIoRunnable(MainActivity activity, Uri uri, int action) {
        this.action = action;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> {
                try {
                    // The "spam_export_senders" preference picks the exporter: a spam CSV from
                    // CallerLookup, or otherwise the database CSV, which includes names when
                    // "spam_export_names" is set.
                    byte[] csv = activity.prefs.getBoolean("spam_export_senders", false)
                            ? new CallerLookup(CallApp.getDatabase(activity)).exportSpamCsv()
                            : CallApp.getDatabase(activity).exportCsv(activity.prefs.getBoolean("spam_export_names", false));
                    // Mode "wt" truncates the file before writing, so a shorter export leaves no
                    // old bytes at the end.
                    try (OutputStream output = activity.getContentResolver().openOutputStream(uri, "wt")) {
                        // openOutputStream can return null; turning that into an IOException sends
                        // it to the same failure callback as other errors.
                        if (output == null) {
                            throw new IOException();
                        }
                        output.write(csv);
                    }
                    // Success is posted after try-with-resources has closed the stream, so an
                    // error while closing reports failure instead.
                    activity.runOnUiThread(new MainActionRunnable(activity, 12));
                } catch (Exception error) {
                    activity.runOnUiThread(new MainActionRunnable(activity, 14));
                }
            }
            case 1 -> {
                try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
                    if (input == null) {
                        throw new IOException();
                    }
                    // The numbers are parsed using the store's country and handed to ImportTask
                    // code 1 on the UI thread.
                    ArrayList numbers = CallBlockUtils.parseCallerCsv(input, activity.store.getCountry());
                    activity.runOnUiThread(new ImportTask(activity, numbers, 1));
                } catch (Exception error) {
                    // On failure, the exception itself goes to ActionRunnable2 code 12.
                    activity.runOnUiThread(new ActionRunnable2(activity, error, 12));
                }
            }
            case 2 -> {
                try (OutputStream output = activity.getContentResolver().openOutputStream(uri, "wt")) {
                    if (output == null) {
                        throw new IOException();
                    }
                    output.write(AppUtils.exportBackup(CallApp.getDatabase(activity), activity.prefs));
                    activity.runOnUiThread(new MainActionRunnable(activity, 16));
                } catch (Exception error) {
                    activity.runOnUiThread(new MainActionRunnable(activity, 17));
                }
            }
            case 3 -> {
                try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
                    if (input == null) {
                        throw new IOException();
                    }
                    SourcesDialogBuilder backup = AppUtils.parseBackup(input);
                    // parseBackup returns a SourcesDialogBuilder whose context field holds the
                    // entries array, and both are passed to DialogTask.
                    JSONArray entries = (JSONArray) backup.context;
                    activity.runOnUiThread(new DialogTask(activity, entries, backup, 1));
                } catch (Exception error) {
                    activity.runOnUiThread(new MainActivityAction(activity, 2));
                }
            }
            default -> {
                try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
                    // isTextListFile decides from the Uri whether the importer treats the file as
                    // a plain text list.
                    CsvImportResult result = CsvImporter.importCsv(input, activity.store.getCountry(), activity.isTextListFile(uri));
                    activity.runOnUiThread(new ActionRunnable2(activity, result, 9));
                } catch (Exception error) {
                    activity.runOnUiThread(new ActionRunnable3(activity, 2));
                }
            }
        }
    }
}
