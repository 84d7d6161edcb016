/*
 * Wraps two Window APIs: turning off decor fitting so content can draw under the system bars, and
 * setting light status and navigation bar appearance.
 */
package app.ui;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class WindowHelper {
  public static void disableFitsSystemWindows(Window window) {
    window.setDecorFitsSystemWindows(false);
  }

  public static void applySystemBarsAppearance(WindowInsetsController controller, int appearance) {
    // The mask limits the change to the two light-bar flags, so other bits in appearance have no
    // effect.
    controller.setSystemBarsAppearance(appearance,
        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
  }
}
