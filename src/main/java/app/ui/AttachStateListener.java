/*
 * Posts an ActionRunnable2 of kind 8, carrying this listener and its dialog, to the view's message
 * queue once the view is attached to a window.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

/**
 * Restyles a ThemedAlertBuilder dialog once its window is attached (ActionRunnable2 kind 8).
 */
public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final ThemedAlertBuilder builder;
    public final AlertDialog dialog;

    public AttachStateListener(ThemedAlertBuilder builder, AlertDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        view.post(new ActionRunnable2(this, dialog, 8));
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Removing itself on detach means a later reattach posts no second run.
        view.removeOnAttachStateChangeListener(this);
    }
}
