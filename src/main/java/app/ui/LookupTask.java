/*
 * Runs a dialpad suggestion lookup in two hops: kind 0 runs on the UI handler after the debounce
 * and re-posts itself as kind 1 to the shared thread pool, which calls suggest and sends the
 * matches back to the UI thread with the original token.
 */
package app.ui;

import com.renmelio.call369.CallApp;

import java.util.Collections;
import java.util.List;

public final class LookupTask implements Runnable {
  public final int kind;
  public final DialpadDialog dialog;
  public final String input;
  public final int token;

  public LookupTask(DialpadDialog dialog, String input, int token, int kind) {
    this.kind = kind;
    this.dialog = dialog;
    this.input = input;
    this.token = token;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0:
        // Move the lookup off the UI thread.
        CallApp.threadPool.execute(new LookupTask(dialog, input, token, 1));
        return;
      default: {
        List<CallInfo> matches;
        // Any failure becomes an empty list, so the UI still receives a result for this token.
        try { matches = dialog.callerLookup.suggest(input); } catch (Exception e) { matches = Collections.emptyList(); }
        dialog.activity.runOnUiThread(new UiUpdateRunnable(dialog, token, matches, 0));
      }
    }
  }
}
