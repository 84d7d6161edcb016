/*
 * Runs one activity action, chosen by kind: request the READ_CONTACTS permission with code 101,
 * open a file picker with code 201, show an import_failed toast, or open a ScamCheckDialog. Any
 * other kind checks for updates, but only when UpdateChecker.canShowDialog allows it.
 */
package app.ui;

import android.Manifest;

import com.renmelio.call369.MainActivity;

public final class MainActivityAction implements Runnable
{
    public final int kind;
    public final MainActivity activity;

    public MainActivityAction(MainActivity activity, int kind)
    {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        switch (kind)
        {
        case 0:
            activity.requestPermissions(new String[] { Manifest.permission.READ_CONTACTS },
                101);
            return;
        case 1:
            activity.openFilePicker(201);
            return;
        case 2:
            activity.showToast("import_failed");
            return;
        case 3:
            new ScamCheckDialog(activity, activity.viewFactory).showScamCheck("");
            return;
        default:
            if (UpdateChecker.canShowDialog(activity))
                UpdateChecker.checkForUpdates(activity, false);
        }
    }
}
