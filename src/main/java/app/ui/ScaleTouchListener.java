/*
 * Gives dial keys press feedback. On touch down it sets the shared pressed flag, plays the tone
 * for tag and shrinks the view to 95 percent, and on release or cancel it scales back. Returning
 * false leaves the event to the view's own click handling.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ScaleTouchListener implements View.OnTouchListener {
    public final boolean[] pressed;
    public final String tag;

    public ScaleTouchListener(boolean[] pressed, String tag) {
        this.pressed = pressed;
        this.tag = tag;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            this.pressed[0] = true;
            FeedbackSounds.playDialTone(view, this.tag);
            if (FeedbackSounds.motionEnabled(view.getContext()))
                view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(65).start();
        }
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // With motion disabled the duration is 0, so the view snaps back to full size at once.
            view.animate().scaleX(1f).scaleY(1f).setDuration(FeedbackSounds.motionEnabled(view.getContext()) ? 130 : 0).start();
            // pressed[0] is cleared only on cancel, so after a normal release it stays true for
            // whoever shares the array.
            if (action == MotionEvent.ACTION_CANCEL)
                this.pressed[0] = false;
        }
        return false;
    }
}
