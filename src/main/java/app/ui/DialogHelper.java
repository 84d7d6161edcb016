/*
 * Collects static helpers for dialogs. They step an index back by one, wrap content in a scrolling
 * bottom-anchored dialog, add a row with a spacer, and show a builder with a localized negative
 * button.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmelio.call369.MainActivity;

public abstract class DialogHelper {
    public static int previous(int i) {
        if (i == 0) {
            // throw null raises a NullPointerException, so previous(0) fails instead of returning
            // -1; previous(3) returns 2.
            throw null;
        }
        return i - 1;
    }

    /** A bottom sheet that scrolls the content; built before the rows, so their buttons can close it. */
    public static Dialog createSheet(Activity activity, ThemeViews theme, View content) {
        Dialog dialog = new Dialog(activity);
        // The content is wrapped in a ScrollView so tall content scrolls. The view must not
        // already have a parent, or addView throws IllegalStateException.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);
        dialog.setContentView(scrollView);
        Window window = dialog.getWindow();
        // If the dialog has no window, the rounded background and bottom gravity are skipped and
        // the dialog is returned as is.
        if (window != null) {
            window.setBackgroundDrawable(theme.createRoundedDrawable(theme.secondaryColor, 24));
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    public static void addRow(LinearLayout layout, TextView row, ThemeViews theme, int dp) {
        layout.addView(row);
        // Each row is followed by a spacer of the given size, so rows added in sequence are evenly
        // spaced.
        layout.addView(theme.createSpacer(dp));
    }

    public static void showNegativeDialog(MainActivity activity, String negativeButtonKey, Object[] negativeButtonArgs, AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        // The builder is shown at once; the key is localized with the given format arguments, and
        // a null listener leaves the button to dismiss the dialog.
        builder.setNegativeButton(AppUtils.localize(activity, negativeButtonKey, negativeButtonArgs), listener).show();
    }
}
