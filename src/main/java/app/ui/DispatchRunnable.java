/*
 * Runs one of many small UI actions picked by the action code, casting the target to the type that
 * code expects: finishing several activities, a license toast, a general warning, dismissing a
 * dialog, loading the community list, pasting a clipboard number into the dialpad, or building the
 * scam catalog dialog. A target of the wrong type for its code throws ClassCastException. The
 * catalog's close button uses this class again with code 3 to dismiss its own dialog.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renmelio.call369.AccountActivity;
import com.renmelio.call369.CallApp;
import com.renmelio.call369.CallerActivity;
import com.renmelio.call369.VideoCallActivity;
import com.renmelio.call369.VideoGuideActivity;

import java.util.List;

/** Hosts several straightforward Runnable call sites, distinguished by an action code. */
public final class DispatchRunnable implements Runnable {
    public final int action;
    public final Object target;

    public DispatchRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> ((AccountActivity) target).finish();
            case 1 -> {
                // AccountJsBridge posts code 1 after a license is activated, so the target is the
                // bridge and the activity is read from it.
                AccountActivity activity = ((AccountJsBridge) target).activity;
                Toast.makeText(activity, AppUtils.localize(activity, "product_activated"), Toast.LENGTH_SHORT).show();
            }
            case 2 -> ((WarningPlayer) target).warn("alert_general");
            case 3 -> ((Dialog) target).dismiss();
            case 4 -> {
                CallApp app = (CallApp) target;
                CallBlockUtils.loadCommunityList(app);
            }
            case 5 -> ((CallerActivity) target).finish();
            case 6 -> {
                DialpadDialog dialog = (DialpadDialog) target;
                Context context = dialog.activity;
                // With no clipboard service, no clip, an empty clip or a non-text item, the text
                // passed to cleanNumber is null; an empty cleaned number shows the
                // invalid-clipboard toast.
                ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
                ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
                CharSequence text = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).getText() : null;
                String number = AppUtils.cleanNumber(text == null ? null : text.toString());
                if (number.isEmpty()) {
                    Toast.makeText(context, AppUtils.localize(context, "clipboard_invalid"), Toast.LENGTH_SHORT).show();
                } else {
                    EditText numberField = dialog.numberField;
                    numberField.setText(number);
                    // The cursor is placed after the pasted number.
                    numberField.setSelection(numberField.length());
                }
            }
            case 7 -> {
                ScamCheckDialog dialog = (ScamCheckDialog) target;
                ThemeViews ui = (ThemeViews) dialog.host;
                // The column is created first so that createDialog can wrap it; rows and cards are
                // added to it afterwards, before showDialog displays the dialog.
                LinearLayout content = ui.createColumn();
                Dialog info = dialog.createDialog(content);
                Activity activity = (Activity) dialog.activity;
                DialogHelper.addRow(content,
                        ui.createText(AppUtils.localize(activity, "scam_catalog"), 23, ui.accentColor, true), ui, 10);
                DialogHelper.addRow(content, ui.createText(AppUtils.localize(activity, "scam_catalog_sub"), 13, ui.onAccentColor, false), ui, 18);
                // Each rule gets one card, and its localized keys come from rule.name: a rule
                // named n reads "risk_n", "sample_n" and "advice_n".
                for (RegexRule rule : (List<RegexRule>) ScamPatterns.RULES) {
                    LinearLayout card = ui.createCard();
                    String key = rule.name;
                    DialogHelper.addRow(card, ui.createText(AppUtils.localize(activity, "risk_".concat(key)), 17, ui.accentColor, true), ui, 10);
                    DialogHelper.addRow(card, ui.createText(AppUtils.localize(activity, "sample_".concat(key)), 14, ui.textColor, false), ui, 12);
                    DialogHelper.addRow(card, ui.createText(AppUtils.localize(activity, "advice_".concat(key)), 13, ui.onAccentColor, false), ui, 12);
                    // Each card's source button runs ActionRunnable2 code 14 with this dialog and
                    // its rule.
                    card.addView(ui.createButton(AppUtils.localize(activity, "official_source"), false, new ActionRunnable2(dialog, rule, 14)));
                    content.addView(card);
                }
                // The close button dismisses the info dialog through case 3.
                content.addView(ui.createButton(AppUtils.localize(activity, "close"), false, new DispatchRunnable(info, 3)));
                dialog.showDialog(info);
            }
            case 8 -> ((VideoCallActivity) target).finish();
            // Any other code finishes a VideoGuideActivity target.
            default -> ((VideoGuideActivity) target).finish();
        }
    }
}
