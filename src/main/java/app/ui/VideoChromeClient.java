package app.ui;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.renmelio.call369.VideoCallActivity;

/** Passes the page's camera and microphone requests to ActionRunnable2 kind 18 on the UI thread. */
public final class VideoChromeClient extends WebChromeClient {
    public final VideoCallActivity activity;

    public VideoChromeClient(VideoCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        activity.runOnUiThread(new ActionRunnable2(this, request, 18));
    }
}
