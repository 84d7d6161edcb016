/*
 * Handles cancellation of a dialog according to the mode. Mode 0 unchecks the Switch target. Any
 * other mode treats the target as SharedPreferences and stores laterUntil as now plus 24 hours.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Switch;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Object target;

    public DialogCancelListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (mode) {
            case 0:
                ((Switch) target).setChecked(false);
                break;
            // The 24L literal keeps the product in long arithmetic, which gives 86,400,000 ms.
            default:
                ((SharedPreferences) target).edit()
                        .putLong("laterUntil", System.currentTimeMillis() + 24L * 60 * 60 * 1000)
                        .apply();
                break;
        }
    }
}
