package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.call369.MainActivity;

public abstract class DialogHelper {
    /**
     * Returns i - 1. Zero throws NullPointerException through throw null.
     */
    public static int previous(int i) {
        if (i == 0) {
            throw null;
        }
        return i - 1;
    }

    public static void addRow(LinearLayout layout, android.widget.TextView row, ThemeViews theme, int dp) {
        layout.addView(row);
        layout.addView(theme.createSpacer(dp));
    }

    /**
     * Adds the localized negative button and shows the dialog. The builder has to be fully
     * configured before this call.
     */
    public static void showNegativeDialog(MainActivity activity, String negativeButtonKey, Object[] negativeButtonArgs, AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(AppUtils.localize(activity, negativeButtonKey, negativeButtonArgs), listener).show();
    }
}
