/*
 * Shows a scrollable guide screen: an intro, three cards that each describe a scam video and carry
 * a watch button, a rules card and a connection note. addGuideSection builds each video card and
 * tags its button with the video id. The localized context and palette-dependent background give
 * the screen the app's language and theme.
 */
package com.renmelio.call369;

import app.ui.SystemBarsPaddingListener;
import app.ui.DispatchRunnable;
import app.ui.ActionRunnable2;
import app.ui.FeedbackSounds;
import app.ui.GradientBackground;
import app.ui.ThemeViews;
import app.ui.AppUtils;
import app.ui.CallBlockUtils;
import app.ui.WindowHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class VideoGuideActivity extends Activity {
    public ThemeViews ui;

    @Override public final void attachBaseContext(Context base) { super.attachBaseContext(CallBlockUtils.createLocalizedContext(base)); }

    @Override public final void onCreate(Bundle state) {
        super.onCreate(state); ui = new ThemeViews(this); FeedbackSounds.loadSounds(this);
        LinearLayout root = ui.createColumn();
        // Takes the configuration's layout direction so right-to-left locales mirror the screen.
        root.setLayoutDirection(getResources().getConfiguration().getLayoutDirection());
        // Only the "glass" palette gets a gradient; every other palette uses the flat primary
        // color.
        if (ui.palette.name.equals("glass")) root.setBackground(new GradientBackground(ui.dark)); else root.setBackgroundColor(ui.primaryColor);
        LinearLayout bar = ui.createRow(); bar.setPadding(ui.dp(12), ui.dp(10), ui.dp(12), ui.dp(10));
        bar.addView(ui.createIconButton("back", AppUtils.localize(this, "back"), new DispatchRunnable(this, 9)));
        TextView title = ui.createText(getString(R.string.video_guide_title), 20, ui.accentColor, true); bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        ScrollView sv = new ScrollView(this); LinearLayout content = ui.createColumn(); content.setPadding(ui.dp(18), ui.dp(12), ui.dp(18), ui.dp(24)); sv.addView(content);
        root.addView(sv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(ui.createText(getString(R.string.video_guide_intro), 16, ui.onAccentColor, false));
        content.addView(ui.createSpacer(18));
        // Each call appends one card; the duration string is shown as text, and the id goes to the
        // watch button.
        addGuideSection(content, R.string.video_guide_family, R.string.video_guide_family_note, "0:42", "call369-scam-family-ru");
        addGuideSection(content, R.string.video_guide_bank, R.string.video_guide_bank_note, "0:36", "call369-scam-bank-ru");
        addGuideSection(content, R.string.video_guide_courier, R.string.video_guide_courier_note, "0:37", "call369-scam-courier-ru");
        ViewGroup rules = ui.createCard(); rules.addView(ui.createText(getString(R.string.video_guide_remember), 18, ui.accentColor, true)); rules.addView(ui.createSpacer(12));
        rules.addView(ui.createText(getString(R.string.video_guide_rules), 16, ui.accentColor, false)); content.addView(rules);
        content.addView(ui.createText(getString(R.string.video_guide_connection), 13, ui.onAccentColor, false));
        // From API 30 the root pads itself for the system bars; older versions instead tint the
        // bars with the primary color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { WindowHelper.disableFitsSystemWindows(getWindow()); root.setOnApplyWindowInsetsListener(new SystemBarsPaddingListener(4)); }
        else { getWindow().setStatusBarColor(ui.primaryColor); getWindow().setNavigationBarColor(ui.primaryColor); }
        // Insets are requested after setContentView, once the root is attached to the window.
        setContentView(root); root.requestApplyInsets();
    }
    public final void addGuideSection(LinearLayout parent, int titleRes, int noteRes, String duration, String videoId) {
        // Heading reads the duration, a middle dot and the localized Russian label, such as "0:42
        // · " followed by that string.
        ViewGroup c = ui.createCard(); c.addView(ui.createText(duration + " · " + getString(R.string.video_guide_russian), 13, ui.textColor, true)); c.addView(ui.createSpacer(8));
        c.addView(ui.createText(getString(titleRes), 21, ui.accentColor, true)); c.addView(ui.createSpacer(8)); c.addView(ui.createText(getString(noteRes), 16, ui.onAccentColor, false)); c.addView(ui.createSpacer(16));
        // The button's runnable receives the video id with code 20, and the id is also stored as
        // the view tag.
        View button = ui.createButton(getString(R.string.video_guide_watch), true, new ActionRunnable2(this, videoId, 20));
        // The content description joins the watch label and the card title, so screen readers can
        // tell the three buttons apart.
        button.setTag(videoId); button.setContentDescription(getString(R.string.video_guide_watch) + ": " + getString(titleRes)); c.addView(button);
        parent.addView(c);
    }
}
