package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

/** Stores the picked PhoneBlock threshold and refreshes the sources dialog. */
public final class ThresholdChoiceListener implements DialogInterface.OnClickListener {
    public final SourcesDialogBuilder sources;
    public final int[] thresholds;
    public final ButtonTextView button;
    public final TextView statusView;

    public ThresholdChoiceListener(SourcesDialogBuilder sources, int[] thresholds, ButtonTextView button, TextView statusView) {
        this.sources = sources;
        this.thresholds = thresholds;
        this.button = button;
        this.statusView = statusView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = (Activity) sources.context;
        int threshold = thresholds[which];
        // BlocklistCache.getThreshold reads this key.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("phoneblock_threshold", threshold).apply();
        button.setText(AppUtils.localize(activity, "phoneblock_threshold", threshold));
        // The cache counts depend on the threshold, so the status is rebuilt.
        statusView.setText(sources.buildCacheStatus());
        dialog.dismiss();
        ((Runnable) sources.extra).run();
    }
}
