/*
 * Uses the Activity held in a SourcesDialogBuilder's context either to show source and license
 * information or to open an external settings page. Code 0 reads a bundled license text asset,
 * puts attribution text in front of it and shows the result in a themed alert built from the
 * builder's uiFactory. Any other code launches a view intent and shows a toast when no app can
 * handle it.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Hosts several straightforward Runnable call sites, distinguished by an action code. */
public final class LicenseDialogRunnable implements Runnable {
    public final int action;
    public final SourcesDialogBuilder sources;

    public LicenseDialogRunnable(SourcesDialogBuilder sources, int action) {
        this.action = action;
        this.sources = sources;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> {
                // sources.context must be an Activity for the asset and the dialog.
                Activity activity = (Activity) sources.context;
                // The asset is read through readBytesLimited with a limit of 16,384 bytes and
                // decoded as UTF-8 before it is added to the attribution text.
                try (InputStream stream = activity.getAssets().open("CallShield-LICENSE.txt")) {
                    String text = "CallShield / example-dev\nhttps://github.com/example-dev/CallShield\n\nUS Federal Communications Commission: unwanted call complaints. US Federal Trade Commission: Do Not Call complaints. CallShield community reports. Public complaint data is unverified and may include spoofed numbers.\n\n"
                            .concat(new String(CallBlockUtils.readBytesLimited(stream, 16_384), StandardCharsets.UTF_8));
                    // Only uiFactory is cast to ThemeViews here, so the builder must carry a
                    // ThemeViews for this code.
                    new ThemedAlertBuilder((ThemeViews) sources.uiFactory)
                            .setTitle(AppUtils.localize(activity, "source_licenses"))
                            .setMessage(text)
                            .setPositiveButton(AppUtils.localize(activity, "close"), null)
                            .show();
                } catch (IOException ignored) {
                    // Without the license asset no dialog is shown.
                }
            }
            default -> {
                Activity activity = (Activity) sources.context;
                try {
                    // ACTION_VIEW throws ActivityNotFoundException when no installed app handles
                    // the link, and that case shows the failure toast.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://phoneblock.net/phoneblock/settings")));
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(activity, AppUtils.localize(activity, "online_failed"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
