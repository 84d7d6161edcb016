/*
 * Runs one of several dialog actions chosen by kind, casting the untyped target, payload and data
 * to the types that kind expects. Kind 0 replaces a dialog with an add-number dialog, kind 1 asks
 * to confirm a restore, and kind 2 offers a sensitivity threshold choice. Kind 3 disables a button
 * and starts background work. Any other kind writes audio samples as WAV to a URI, zeroes the
 * samples and reports the result on the UI thread.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;
import com.renmelio.call369.VoiceCheckActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public final class DialogTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object data;
    public final Object payload;

    /**
     * This constructor always sets kind 3, which expects a SourcesDialogBuilder, a button and a
     * dialog.
     */
    public DialogTask(SourcesDialogBuilder target, ButtonTextView data, Dialog payload) {
        this.kind = 3;
        this.target = target;
        this.data = data;
        this.payload = payload;
    }

    /**
     * Arguments come in the order target, payload, data; swapping payload and data makes the casts
     * in run throw ClassCastException.
     */
    public DialogTask(Object target, Object payload, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                Dialog dialog = (Dialog) payload;
                String value = (String) data;
                // The calling dialog is dismissed before the add-number dialog is built and shown.
                dialog.dismiss();
                EditText input = activity.createInputField(AppUtils.localize(activity, "number"), true);
                AlertDialog addDialog = activity.newDialogBuilder().setTitle(AppUtils.localize(activity, "add_number"))
                        .setView(input)
                        .setPositiveButton(AppUtils.localize(activity, "save"), null)
                        .setNegativeButton(AppUtils.localize(activity, "cancel"), null).create();
                // The save button has no listener at creation; the show listener gets the dialog,
                // the input field, the activity and the value.
                addDialog.setOnShowListener(new DialogShowListener(addDialog, input, activity, value));
                addDialog.show();
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                JSONArray array = (JSONArray) payload;
                SourcesDialogBuilder sources = (SourcesDialogBuilder) data;
                // Nothing is shown once the activity is destroyed, since a dialog needs a live
                // window.
                if (!activity.isDestroyed()) {
                    AlertDialog.Builder builder = activity.newDialogBuilder().setTitle(AppUtils.localize(activity, "restore"))
                            .setMessage(AppUtils.localize(activity, "restore_confirm", array.length()) + "\n"
                                    + AppUtils.localize(activity, "sms_sender_backup_count",
                                    ((ArrayList) sources.extra).size()))
                            .setPositiveButton(AppUtils.localize(activity, "restore"),
                                    new DialogClickHandler(activity, sources, 4));
                    DialogHelper.showNegativeDialog(activity, "cancel", new Object[0], builder, null);
                }
                break;
            }
            case 2: {
                SourcesDialogBuilder sources = (SourcesDialogBuilder) target;
                ButtonTextView button = (ButtonTextView) payload;
                TextView view = (TextView) data;
                Activity activity = (Activity) sources.context;
                // There are six fixed thresholds. A stored threshold of 10 preselects index 2, and
                // a stored value not in the list leaves index 0 selected.
                int[] thresholds = {2, 4, 10, 20, 50, 100};
                String[] labels = new String[6];
                int selected = 0;
                for (int index = 0; index < 6; index++) {
                    labels[index] = AppUtils.localize(activity, "phoneblock_threshold", thresholds[index]);
                    if (thresholds[index] == BlocklistCache.getThreshold(activity)) {
                        selected = index;
                    }
                }
                new ThemedAlertBuilder((ThemeViews) sources.uiFactory)
                        .setTitle(AppUtils.localize(activity, "phoneblock_sensitivity"))
                        .setSingleChoiceItems(labels, selected,
                                new ThresholdChoiceListener(sources, thresholds, button, view))
                        .setNegativeButton(AppUtils.localize(activity, "cancel"), null).show();
                break;
            }
            case 3: {
                SourcesDialogBuilder sources = (SourcesDialogBuilder) target;
                // data is cast to ButtonTextView but used only through the TextView API.
                TextView view = (ButtonTextView) data;
                Dialog dialog = (Dialog) payload;
                // The button is disabled before the work is queued, so it cannot be tapped again
                // while the work runs.
                view.setEnabled(false);
                CallApp.threadPool.execute(new DialogBackgroundTask(sources, dialog, 0));
                break;
            }
            default: {
                VoiceCheckActivity activity = (VoiceCheckActivity) target;
                Uri uri = (Uri) payload;
                float[] samples = (float[]) data;
                boolean saved = false;
                // Mode "wt" truncates any existing content, and try-with-resources closes the
                // stream whether or not writing succeeds.
                try (OutputStream stream = activity.getContentResolver().openOutputStream(uri, "wt")) {
                    if (stream == null) {
                        throw new IOException();
                    }
                    AppUtils.writeWav(samples, stream);
                    // saved is set only after writeWav returns. Any failure, including a
                    // null stream, leaves it false.
                    saved = true;
                } catch (Exception e) {
                }
                // Clear the recorded audio from memory once it has been written.
                Arrays.fill(samples, 0.0f);
                // The outcome is posted to the UI thread as a ResultMessageTask with kind 1,
                // carrying whether the file was saved.
                activity.runOnUiThread(new ResultMessageTask(activity, saved, 1));
                break;
            }
        }
    }
}
