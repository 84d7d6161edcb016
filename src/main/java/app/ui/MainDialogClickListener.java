/*
 * Handles a dialog click for MainActivity according to the mode, ignoring which button was
 * pressed. Mode 0 stores true under the given preference key. Any other mode hands a MainResetTask
 * for that key to CallApp.threadPool.
 */
package app.ui;

import android.content.DialogInterface;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String key;

    public MainDialogClickListener(MainActivity activity, String key, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                activity.prefs.edit().putBoolean(key, true).apply();
                break;
            default:
                CallApp.threadPool.execute(new MainResetTask(activity, key, 0));
                break;
        }
    }
}
