/*
 * Gives page JavaScript a share method that accepts only links of at most 500 characters that pass
 * isVideoCallUrl. The fragment must be exactly 22 and then 43 URL-safe characters joined by a dot.
 * Accepted links are posted to the activity's UI thread.
 */
package app.ui;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.renmelio.call369.VideoCallActivity;

/** JavaScript interface that passes validated call links on to the activity's UI thread. */
public final class ShareBridge {
  public final VideoCallActivity activity;

  public ShareBridge(VideoCallActivity activity) { this.activity = activity; }

  @JavascriptInterface
  public void share(String rawUrl) {
    if (rawUrl == null || rawUrl.length() > 500) return;
    final Uri uri = Uri.parse(rawUrl);
    if (!VideoCallActivity.isVideoCallUrl(uri) || uri.getFragment() == null
        || !uri.getFragment().matches("[A-Za-z0-9_-]{22}\\.[A-Za-z0-9_-]{43}")) return;
    // JavascriptInterface methods are called off the main thread, so the link is handed over with
    // runOnUiThread.
    activity.runOnUiThread(new ActionRunnable2(this, rawUrl, 19));
  }
}
