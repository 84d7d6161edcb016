/*
 * WebView client for two screens chosen by the action code: 0 serves the account page in
 * AccountActivity, and any other code serves the call page in VideoCallActivity. Main-frame load
 * errors show a toast or the call page's load error, and subresource errors are ignored. On the
 * account page, only the exact account path on the vendor origin stays in the WebView, and other
 * https and mailto links go to external apps. On the call page, only URLs accepted by
 * isVideoCallUrl load.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renmelio.call369.AccountActivity;
import com.renmelio.call369.VideoCallActivity;

/** Keeps in-app product or call pages inside their validated WebView paths. */
public final class PageWebViewClient extends WebViewClient {
    public final int action;
    public final Activity activity;

    public PageWebViewClient(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (action) {
            case 0 -> {
                // Failed subresources such as images do not trigger the toast; only the page
                // itself does.
                if (request.isForMainFrame()) {
                    AccountActivity account = (AccountActivity) activity;
                    Toast.makeText(account, AppUtils.localize(account, "product_account_error"), Toast.LENGTH_LONG).show();
                }
            }
            default -> {
                if (request.isForMainFrame()) {
                    VideoCallActivity.showLoadError((VideoCallActivity) activity);
                }
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        switch (action) {
            // HTTP error statuses are handled only for the call page; the account page falls back
            // to the default behavior.
            case 1 -> {
                if (request.isForMainFrame()) {
                    VideoCallActivity.showLoadError((VideoCallActivity) activity);
                }
            }
            default -> super.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (action) {
            case 0 -> {
                Uri uri = request.getUrl();
                // Only this exact https origin and path, without user info or another port, stays
                // in the WebView.
                Uri origin = Uri.parse(CallBlockUtils.VENDOR_ORIGIN);
                // The scheme, host and port must match VENDOR_ORIGIN. Uri.getPort returns -1 when
                // no port is written, so an origin without a port matches only URLs that have no
                // port either.
                if ("https".equals(uri.getScheme()) && origin.getHost().equals(uri.getHost())
                        && uri.getUserInfo() == null && uri.getPort() == origin.getPort()
                        && "/products/account".equals(uri.getPath())) {
                    // Returning false lets the WebView load the page itself.
                    return false;
                }
                // Other schemes are blocked without notice, because the method still returns true
                // below.
                if ("https".equals(uri.getScheme()) || "mailto".equals(uri.getScheme())) {
                    try {
                        ((AccountActivity) activity).startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException ignored) {
                        // No handler is available for this link.
                    }
                }
                return true;
            }
            default -> {
                // Returning true blocks the load, so URLs that are not call URLs are neither
                // loaded nor opened elsewhere.
                return !VideoCallActivity.isVideoCallUrl(request.getUrl());
            }
        }
    }
}
