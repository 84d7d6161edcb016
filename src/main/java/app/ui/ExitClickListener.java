/*
 * Acts on a click in the video load-error dialog according to the kind fixed at construction. The
 * which argument is never read.
 */
package app.ui;

import android.content.DialogInterface;

import com.renmelio.call369.VideoCallActivity;

/** Buttons of the video load-error dialog: kind 0 reloads the page, any other kind closes. */
public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final VideoCallActivity activity;
    public final int kind;

    public ExitClickListener(VideoCallActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // A finishing activity gets no reload. A null webView is skipped so that loadUrl
                // is not called on null.
                if (!activity.isFinishing() && activity.webView != null) activity.webView.loadUrl(activity.currentUrl);
                break;
            default:
                activity.finish();
        }
    }
}
