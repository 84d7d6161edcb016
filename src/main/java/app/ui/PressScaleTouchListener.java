/*
 * Shrinks a touched view to 97.5% in 70 ms on press and restores full size in 140 ms on release or
 * cancel. It does nothing when FeedbackSounds.motionEnabled is false.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

// אנימציית הקטנה קלה בלחיצה על תצוגה, כשהאנימציות מופעלות.
public final class PressScaleTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (!FeedbackSounds.motionEnabled(view.getContext())) {
            return false;
        }
        int action = event.getActionMasked();
        boolean pressed = action == MotionEvent.ACTION_DOWN;
        boolean released = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (pressed) {
            view.animate().scaleX(0.975f).scaleY(0.975f).setDuration(70L).start();
        } else if (released) {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(140L).start();
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
