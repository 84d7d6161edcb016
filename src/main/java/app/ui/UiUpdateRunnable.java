/*
 * Runs one of five UI updates chosen by kind, reusing first, second and intArg differently per
 * kind. Kind 0 fills the dialpad history with local matches. Kind 1 swaps a results view for an
 * empty state. Kind 2 closes a dialog and opens a demo scene. Kind 3 decodes shared audio for a
 * voice check, and any other kind asks a WarningPlayer to speak. Kinds 0 and 1 treat intArg as a
 * request counter and drop updates that are out of date.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.call369.DemoActivity;
import com.renmelio.call369.MainActivity;
import com.renmelio.call369.VoiceCheckActivity;

import java.util.Iterator;
import java.util.List;

// פקודות עדכון UI שונות לפי kind.
public final class UiUpdateRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final int intArg;

    /**
     * The two constructors differ only in argument order; both fill the same four fields.
     */
    public UiUpdateRunnable(Object first, int intArg, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.intArg = intArg;
        this.second = second;
    }

    public UiUpdateRunnable(Object first, Object second, int intArg, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.intArg = intArg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                DialpadDialog pad = (DialpadDialog) first;
                List list = (List) second;
                ViewGroup historyLayout = pad.historyLayout;
                ThemeViews ui = pad.ui;
                Activity activity = pad.activity;

                // intArg must still equal pad.selectionCount. Results computed for count 3 that
                // arrive after the count moved to 4 are dropped, as are any that arrive after the
                // activity is destroyed or the dialog has closed.
                if (activity.isDestroyed() || !pad.dialog.isShowing() || intArg != pad.selectionCount) {
                    return;
                }
                // The hint is set before the empty check, so an empty list still shows
                // no_local_match.
                pad.hintView.setText(AppUtils.localize(activity, list.isEmpty() ? "no_local_match" : "local_matches"));

                if (list.isEmpty()) {
                    return;
                }
                historyLayout.addView(ui.createSpacer(13));
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    CallInfo info = (CallInfo) it.next();
                    LinearLayout layout = ui.createRow();
                    layout.setPadding(ui.dp(12f), ui.dp(10f), ui.dp(8f), ui.dp(10f));
                    ui.applyRipple(layout, false, 17);

                    LinearLayout textColumn = ui.createColumn();

                    TextView nameView = ui.createText(info.displayName(), 14f, ui.accentColor, true);
                    nameView.setMaxLines(1);
                    nameView.setEllipsize(TextUtils.TruncateAt.END);
                    DialogHelper.addRow(textColumn, nameView, ui, 4);

                    TextView numberView = ui.createText(AppUtils.formatIsraeliNumber(info.number), 11f, ui.onAccentColor, false);
                    // Numbers stay left-to-right in an RTL layout.
                    numberView.setTextDirection(View.TEXT_DIRECTION_LTR);
                    textColumn.addView(numberView);

                    layout.addView(textColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

                    String infoKey = AppUtils.localize(activity, "open_card");
                    // The info icon runs SelectionRunnable kind 0, while tapping anywhere on the
                    // row runs kind 1 for the same entry.
                    layout.addView(ui.createIconButton("info", infoKey, new SelectionRunnable(pad, info, 0)));

                    FeedbackSounds.setupTap(layout, new SelectionRunnable(pad, info, 1));
                    historyLayout.addView(layout);
                    historyLayout.addView(ui.createSpacer(5));
                }
            }
            case 1 -> {
                MainActivity activity = (MainActivity) first;
                TextView view = (TextView) second;

                // The same out-of-date guard as kind 0, but checked against activity.refreshCount.
                if (activity.isDestroyed() || intArg != activity.refreshCount) {
                    return;
                }
                activity.contentLayout.removeView(view);
                activity.addEmptyState("info", "no_results", null, null, null);
            }
            case 2 -> {
                MainActivity activity = (MainActivity) first;
                Dialog dialog = (Dialog) second;
                dialog.dismiss();
                // intArg becomes the scene extra of the demo intent.
                activity.startSafely(new Intent(activity, DemoActivity.class).putExtra("scene", intArg));
            }
            case 3 -> {
                VoiceCheckActivity activity = (VoiceCheckActivity) first;
                Uri uri = (Uri) second;
                try {
                    // Decoding runs on whichever thread runs this runnable; only the analysis goes
                    // to analysisExecutor. Any exception posts VoiceRecordTask kind 1 to the UI
                    // thread with the same intArg.
                    float[] samples = CallBlockUtils.decodeSharedAudio(activity, uri);
                    activity.analysisExecutor.execute(new VoiceCheckRunnable(activity, samples, intArg, 3));
                } catch (Exception e) {
                    activity.runOnUiThread(new VoiceRecordTask(activity, intArg, 1));
                }
            }
            default -> {
                WarningPlayer player = (WarningPlayer) first;
                // Here second and intArg go straight to speakPending.
                player.speakPending((String) second, intArg);
            }
        }
    }
}
