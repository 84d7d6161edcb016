/*
 * When the dialog is dismissed, removes the given lifecycle callbacks from the activity's
 * application. They then stop receiving activity events. Each instance unregisters exactly the
 * callbacks object passed to its constructor.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

public final class LifecycleUnregisterListener implements DialogInterface.OnDismissListener {
    public final Activity activity;
    public final DialogLifecycleCallbacks callbacks;

    public LifecycleUnregisterListener(Activity activity, DialogLifecycleCallbacks dialogLifecycleCallbacks) {
        this.activity = activity;
        this.callbacks = dialogLifecycleCallbacks;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
    }
}
