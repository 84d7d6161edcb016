/*
 * Closes one dialog when the activity that shows it is destroyed. As
 * Application.ActivityLifecycleCallbacks, once registered it hears about every activity in the
 * app, but only onActivityDestroyed acts; the other callbacks are empty.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;

/**
 * Dismisses the dialog when its activity is destroyed, so its window does not leak.
 */
public final class DialogLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final Activity activity;
    public final AlertDialog dialog;

    public DialogLifecycleCallbacks(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * The identity check ignores the destruction of any other activity. The isShowing check skips
     * a dialog that was already closed.
     */
    @Override
    public void onActivityDestroyed(Activity destroyed) {
        // The dismiss runs LifecycleUnregisterListener, which unregisters these callbacks.
        if (destroyed == activity && dialog.isShowing()) dialog.dismiss();
    }

    @Override
    public void onActivityCreated(Activity a, Bundle state) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
    }

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle state) {
    }
}
