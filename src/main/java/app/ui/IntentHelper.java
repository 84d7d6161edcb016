/*
 * Reads the EXTRA_STREAM Uri from an intent using the typed getParcelableExtra overload.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

public abstract class IntentHelper {
  public static Object getStreamExtra(Intent intent) {
    return intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
  }
}
