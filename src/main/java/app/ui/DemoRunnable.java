/*
 * Performs one of several actions on a DemoActivity chosen by the action code: setting the system
 * bar appearance, stepping the demo scene during auto-play, finishing, showing a toast, advancing
 * the scene by hand, or toggling auto-play. Scene and auto-play changes rebuild the layout through
 * buildLayout, and most of them call scheduleAdvance.
 */
package app.ui;

import android.view.WindowInsetsController;
import android.widget.Toast;

import com.renmelio.call369.DemoActivity;

/** Hosts several straightforward Runnable call sites, distinguished by an action code. */
public final class DemoRunnable implements Runnable {
    public final int action;
    public final DemoActivity activity;

    public DemoRunnable(DemoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> {
                // The insets controller can be null, so the appearance is set only when one
                // exists.
                WindowInsetsController controller = activity.getWindow().getDecorView().getWindowInsetsController();
                if (controller != null) {
                    int flags = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                            | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
                    // A dark UI passes 0, which clears both light flags so the bar icons draw
                    // light; otherwise both flags are set and the icons draw dark.
                    WindowHelper.applySystemBarsAppearance(controller, activity.ui.dark ? 0 : flags);
                }
            }
            case 1 -> {
                // A pending advance does nothing if auto-play was turned off or the activity is
                // finishing, so a late callback cannot rebuild a closing screen.
                if (activity.autoPlay && !activity.isFinishing()) {
                    // Scenes run from 0 to 2: from 0 or 1 the scene advances and the next step is
                    // scheduled; at 2 auto-play stops instead of wrapping.
                    if (activity.scene < 2) {
                        activity.scene++;
                        activity.buildLayout();
                        activity.scheduleAdvance();
                    } else {
                        activity.autoPlay = false;
                        activity.buildLayout();
                    }
                }
            }
            case 2 -> activity.finish();
            case 3 -> Toast.makeText(activity, AppUtils.localize(activity, "demo_action_done"), Toast.LENGTH_LONG).show();
            case 4 -> {
                // A manual advance wraps around, so scene 2 becomes (2 + 1) % 3 = 0.
                activity.scene = (activity.scene + 1) % 3;
                activity.buildLayout();
                activity.scheduleAdvance();
            }
            default -> {
                // Any other action code flips auto-play on or off.
                activity.autoPlay = !activity.autoPlay;
                activity.buildLayout();
                activity.scheduleAdvance();
            }
        }
    }
}
