package app.ui;

import android.view.View;

/** Plays key feedback unless the tap was already handled, then runs the action. */
public final class RunOnceClickListener implements View.OnClickListener {
  /**
   * Shared one-element flag set by another handler when the tap was already handled; it suppresses
   * the tone for this click only.
   */
  public final boolean[] handled;
  public final String label;
  public final ActionRunnable2 action;

  public RunOnceClickListener(boolean[] handled, String label, ActionRunnable2 action) {
    this.handled = handled;
    this.label = label;
    this.action = action;
  }

  @Override
  public void onClick(View view) {
    if (!handled[0]) {
      FeedbackSounds.playDialTone(view, label);
    }
    // Reset before running the action, so the next tap plays its tone again unless flagged once
    // more.
    handled[0] = false;
    action.run();
  }
}
