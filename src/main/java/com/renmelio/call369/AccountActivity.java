/*
 * Shows the vendor account page in a WebView below a close button, using a locale-wrapped base
 * context. JavaScript and DOM storage are on. File and content access, mixed content,
 * script-opened windows and third-party cookies are off. A bridge named Call369 is exposed to the
 * page. The URL carries the first locale's language code and the device id, both URI-encoded.
 * onDestroy removes the bridge before destroying the view.
 */
package com.renmelio.call369;

import app.ui.AccountJsBridge;
import app.ui.AppUtils;
import app.ui.CallBlockUtils;
import app.ui.DispatchRunnable;
import app.ui.PageWebViewClient;
import app.ui.ThemeViews;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

public final class AccountActivity extends Activity {
  public WebView webView;
  @Override public void attachBaseContext(Context base) { super.attachBaseContext(CallBlockUtils.createLocalizedContext(base)); }

  @Override public void onCreate(Bundle saved) {
    super.onCreate(saved); ThemeViews ui = new ThemeViews(this);
    LinearLayout root = ui.createColumn(); root.setBackgroundColor(ui.primaryColor); root.setFitsSystemWindows(true);
    root.addView(ui.createButton(AppUtils.localize(this, "close"), false, new DispatchRunnable(this, 0)));
    // Height 0 with weight 1 makes the WebView fill all the height left below the close button.
    webView = new WebView(this); root.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1)); setContentView(root);
    WebSettings settings = webView.getSettings(); settings.setJavaScriptEnabled(true); settings.setDomStorageEnabled(true); settings.setAllowFileAccess(false); settings.setAllowContentAccess(false); settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); settings.setJavaScriptCanOpenWindowsAutomatically(false);
    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false); webView.addJavascriptInterface(new AccountJsBridge(this), "Call369"); webView.setWebViewClient(new PageWebViewClient(this, 0));
    // Only the language of the first configured locale is sent, and the region is dropped.
    String language = getResources().getConfiguration().getLocales().get(0).getLanguage();
    webView.loadUrl(CallBlockUtils.VENDOR_ORIGIN + "/products/account?product=call369&native=call369&lang=" + Uri.encode(language) + "&device=" + Uri.encode(CallBlockUtils.getDeviceId(this)));
  }

  @Override public void onDestroy() { if (webView != null) { webView.removeJavascriptInterface("Call369"); webView.destroy(); } super.onDestroy(); }
}
