package app.ui;

import android.view.View;

import com.renmelio.call369.MainActivity;

/** Hosts several straightforward click handlers, distinguished by an action code. */
public final class DispatchClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public DispatchClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0 -> {
                // Action 0 plays the tap sound before running the wrapped action.
                Runnable runnable = (Runnable) target;
                FeedbackSounds.playTapSound(view);
                runnable.run();
            }
            default -> {
                MainActivity activity = (MainActivity) target;
                // Any other code assumes a MainActivity target and runs a forced update check.
                UpdateChecker.checkForUpdates(activity, true);
            }
        }
    }
}
