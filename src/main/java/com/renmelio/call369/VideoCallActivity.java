/*
 * Hosts the video-call web page in a WebView inside a secure window. onCreate builds the launch
 * URL from a fixed base plus language, palette and theme parameters, copying only the fragment of
 * an incoming link that passes isVideoCallUrl. A camera or microphone request from the page waits
 * in pendingPermissionRequest until grantPendingPermission answers it, after the runtime
 * permission result with code 369. onPause asks the page to pause, and onDestroy denies any open
 * request and tears the WebView down.
 */
package com.renmelio.call369;

import app.ui.SystemBarsPaddingListener;
import app.ui.ThemedAlertBuilder;
import app.ui.DispatchRunnable;
import app.ui.PageWebViewClient;
import app.ui.CallBlockUtils;
import app.ui.ThemeViews;
import app.ui.AppUtils;
import app.ui.ExitClickListener;
import app.ui.VideoChromeClient;
import app.ui.ShareBridge;
import app.ui.WindowHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class VideoCallActivity extends Activity {
    public ThemeViews ui;
    public WebView webView;
    public PermissionRequest pendingPermissionRequest;
    public String currentUrl;

    @Override public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(CallBlockUtils.createLocalizedContext(newBase));
    }

    public static boolean isVideoCallUrl(Uri uri) {
        return uri != null && "https".equals(uri.getScheme())
                && "videocall.example".equals(uri.getHost()) && uri.getPort() == -1
                && uri.getUserInfo() == null
                && (uri.getPath().equals("/app/video")
                || uri.getPath().equals("/app/video/"));
    }

    /**
     * The field is cleared first so a request is answered once; all requested resources are
     * granted only when both CAMERA and RECORD_AUDIO are granted and the activity is not
     * finishing, otherwise it is denied.
     */
    public final void grantPendingPermission() {
        PermissionRequest request = pendingPermissionRequest;
        if (request == null) return;
        pendingPermissionRequest = null;
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && !isFinishing()) request.grant(request.getResources());
        else request.deny();
    }

    @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code leave the pending request waiting.
        if (requestCode == 369) grantPendingPermission();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ui = new ThemeViews(this);
        LinearLayout root = ui.createColumn();
        root.setBackgroundColor(ui.primaryColor);
        LinearLayout toolbar = ui.createRow();
        toolbar.setPadding(ui.dp(12), ui.dp(6), ui.dp(12), ui.dp(6));
        toolbar.addView(ui.createIconButton("back", AppUtils.localize(this, "close"), new DispatchRunnable(this, 8)));
        TextView title = ui.createText(AppUtils.localize(this, "video_native"), 18, ui.accentColor, true);
        title.setPadding(ui.dp(12), 0, 0, 0);
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(toolbar);

        webView = new WebView(this);
        webView.setBackgroundColor(ui.primaryColor);
        root.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // FLAG_SECURE keeps the call out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowHelper.disableFitsSystemWindows(getWindow());
            root.setOnApplyWindowInsetsListener(new SystemBarsPaddingListener(3));
            root.requestApplyInsets();
        }

        // JavaScript is on, but DOM storage, file and content access, mixed content, extra
        // windows, geolocation and caching are off; media may autoplay without a user gesture.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setSupportMultipleWindows(false);
        settings.setGeolocationEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false);
        // Exposes ShareBridge to page scripts as Call369Native; onDestroy removes it before
        // destroying the view.
        webView.addJavascriptInterface(new ShareBridge(this), "Call369Native");
        webView.setWebViewClient(new PageWebViewClient(this, 1));
        webView.setWebChromeClient(new VideoChromeClient(this));

        // "iw" is the legacy Java code for Hebrew, so it maps to "he"; any language other than ru,
        // he or en, such as "de", falls back to "en".
        String device = getResources().getConfiguration().getLocales().get(0).getLanguage();
        if (device.equals("iw")) device = "he";
        String lang = java.util.Arrays.asList("ru", "he", "en").contains(device) ? device : "en";
        Uri incoming = getIntent().getData();
        Uri.Builder launch = Uri.parse("https://videocall.example/app/video").buildUpon()
                .appendQueryParameter("lang", lang)
                .appendQueryParameter("palette", ui.palette.name)
                .appendQueryParameter("theme", ui.dark ? "dark" : "light");
        // Only the fragment is taken from the incoming link, and only when it passes
        // isVideoCallUrl; scheme, host, path and query always come from the fixed base.
        if (isVideoCallUrl(incoming)) {
            launch.encodedFragment(incoming.getEncodedFragment());
        }
        currentUrl = launch.build().toString();
        webView.loadUrl(currentUrl);
    }

    @Override public final void onResume() { super.onResume(); if (webView != null) webView.onResume(); }
    @Override public final void onPause() {
        if (webView != null) {
            // The && guard makes this a no-op when the page has not defined Call369Video.
            webView.evaluateJavascript("window.Call369Video&&window.Call369Video.pause()", null);
            webView.onPause();
        }
        super.onPause();
    }

    /**
     * An unanswered permission request is denied so the page is not left waiting, then the bridge
     * is removed and the page blanked before the WebView is destroyed.
     */
    @Override public final void onDestroy() {
        if (pendingPermissionRequest != null) {
            pendingPermissionRequest.deny();
            pendingPermissionRequest = null;
        }
        if (webView != null) {
            webView.removeJavascriptInterface("Call369Native");
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Does nothing once the activity is finishing; the reload and close buttons pass
     * ExitClickListener modes 0 and 1.
     */
    public static void showLoadError(VideoCallActivity activity) {
        if (activity.isFinishing()) return;
        new ThemedAlertBuilder(activity.ui)
                .setTitle(AppUtils.localize(activity, "video_native"))
                .setMessage(AppUtils.localize(activity, "video_load_failed"))
                .setPositiveButton(AppUtils.localize(activity, "video_reload"), new ExitClickListener(activity, 0))
                .setNegativeButton(AppUtils.localize(activity, "close"), new ExitClickListener(activity, 1))
                .show();
    }
}
