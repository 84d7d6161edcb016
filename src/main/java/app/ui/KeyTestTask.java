/*
 * The worker instance runs no network call unless the key matches the character pattern. It stores
 * the token and turns on the phoneblock_enabled setting only if the test request returns without
 * throwing. It always hands a localization key for the outcome to a second instance on the UI
 * thread.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

/** Checks a PhoneBlock API key on a worker thread (mode 0) and shows the result on the UI thread (mode 1). */
public final class KeyTestTask implements Runnable {
  public final int mode;
  public final SourcesDialogBuilder host;
  public final Dialog dialog; public final ButtonTextView button; public final String key; public final TextView messageView; public final EditText input;
  public KeyTestTask(SourcesDialogBuilder host, String key, Dialog dialog, ButtonTextView button, TextView message, EditText input) { this.mode = 0; this.host = host; this.key = key; this.dialog = dialog; this.button = button; this.messageView = message; this.input = input; }
  /**
   * This overload differs from the first only in parameter order, and here key carries the
   * localization key of the result message, not the API key.
   */
  public KeyTestTask(SourcesDialogBuilder host, Dialog dialog, ButtonTextView button, TextView message, String key, EditText input) { this.mode = 1; this.host = host; this.dialog = dialog; this.button = button; this.messageView = message; this.key = key; this.input = input; }
  @Override
  public final void run() {
    switch (mode) {
      case 0: {
        Activity activity = (Activity)host.context;
        // Failure is the default, so a key that fails the pattern or any exception from the
        // request or save leaves this message.
        String messageKey = "phoneblock_key_failed";
        try {
          // The pattern allows 16 to 4096 characters from the letter, digit and _.~+/- set,
          // followed by at most two '=' characters.
          if (key.matches("[A-Za-z0-9_.~+/-]{16,4096}={0,2}")) { CallBlockUtils.fetchBytes(CallBlockUtils.PHONEBLOCK_API + "test", key, 65536, 6000); CallBlockUtils.saveToken(activity, key); activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("phoneblock_enabled", true).apply(); messageKey = "phoneblock_connected"; }
        } catch (Exception ignored) {}
        activity.runOnUiThread(new KeyTestTask(host, dialog, button, messageView, messageKey, input));
      } break;
      default: {
        Activity activity = (Activity)host.context;
        // The request may outlast the dialog or the activity, and in that case the result is
        // dropped without touching any views.
        if (activity.isDestroyed() || !dialog.isShowing()) break;
        button.setEnabled(true); messageView.setText(AppUtils.localize(activity, key));
        // On success the input is cleared and the dialog dismissed, then the host's extra callback
        // runs before host.show().
        if (key.equals("phoneblock_connected")) { input.setText(""); dialog.dismiss(); ((ActionRunnable3)host.extra).run(); host.show(); }
      }
    }
  }
}
