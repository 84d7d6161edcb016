/*
 * Exposes two JavaScript-callable methods to an account page WebView: one activates a license from
 * a token, and the other removes the stored license from the "product_account" preferences.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.renmelio.call369.AccountActivity;

public final class AccountJsBridge {
    public final AccountActivity activity;

    public AccountJsBridge(AccountActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void receiveLicense(String token) {
        Activity context = activity;
        if (CallBlockUtils.activateLicense(context, token)) {
            // JavaScript interface calls arrive off the UI thread, so the success toast is posted
            // through runOnUiThread.
            context.runOnUiThread(new DispatchRunnable(this, 1));
        }
    }

    @JavascriptInterface
    public void clearLicense() {
        activity.getSharedPreferences("product_account", Context.MODE_PRIVATE)
                .edit()
                .remove("license")
                .apply();
    }
}
