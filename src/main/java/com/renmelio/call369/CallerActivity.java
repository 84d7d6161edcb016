/*
 * Shows caller details as a full-width card pinned to the top of the screen that also appears over
 * the lock screen. The card reads the name, number, source, category, community flag and
 * verification from intent extras. It closes itself 8.5 seconds after creation unless it is
 * destroyed first.
 */
package com.renmelio.call369;

import app.ui.AppUtils;
import app.ui.CallBlockUtils;
import app.ui.DialogHelper;
import app.ui.DispatchRunnable;
import app.ui.ThemeViews;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CallerActivity extends Activity {
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * A single instance is kept so onDestroy can remove exactly the callback posted in onCreate.
   */
  public final DispatchRunnable autoDismiss = new DispatchRunnable(this, 5);

  @Override public void attachBaseContext(Context base) { super.attachBaseContext(CallBlockUtils.createLocalizedContext(base)); }

  @Override public void onCreate(Bundle state) {
    super.onCreate(state);
    ThemeViews ui = new ThemeViews(this);
    setShowWhenLocked(true);
    getWindow().setGravity(Gravity.TOP);
    getWindow().setLayout(-1, -2);
    // NOT_FOCUSABLE keeps input focus with the window behind, and NOT_TOUCH_MODAL passes touches
    // outside this window through to it.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    LinearLayout root = ui.createColumn(); root.setPadding(ui.dp(16), ui.dp(64), ui.dp(16), 0);
    LinearLayout card = ui.createCard(); card.setElevation(ui.dp(10)); root.addView(card);
    ViewGroup top = ui.createRow(); top.addView(ui.createText("Call369", 14, ui.textColor, true), new LinearLayout.LayoutParams(0, -2, 1)); top.addView(ui.createIconButton("close", AppUtils.localize(this, "close"), new DispatchRunnable(this, 5))); card.addView(top);
    String displayName=getIntent().getStringExtra("name"); String number=getIntent().getStringExtra("number"); String source=getIntent().getStringExtra("source"); String category=getIntent().getStringExtra("category"); boolean community=getIntent().getBooleanExtra("community_listed", false); int verification=getIntent().getIntExtra("verification", 0);
    // A null or blank name falls back to the localized unknown label, and long names are cut at
    // two lines.
    TextView name = ui.createText(displayName == null || displayName.trim().isEmpty() ? AppUtils.localize(this, "unknown"): displayName, 23, ui.accentColor, true); name.setMaxLines(2); card.addView(name); card.addView(ui.createSpacer(8));
    TextView num = ui.createText(AppUtils.formatIsraeliNumber(number), 16, ui.onAccentColor, false); num.setTextDirection(View.TEXT_DIRECTION_LTR); DialogHelper.addRow(card, num, ui, 10);
    // The source label is chosen in this order: contacts gives contact_source, local gives
    // local_name, otherwise any non-blank name gives import_source, and no name gives no_data. For
    // example, source history with name "Pizza" gives import_source. A spam or fraud category
    // overrides the label with spam in the danger color.
    String sourceLabel = "contacts".equals(source) ? "contact_source": "local".equals(source) ? "local_name": (displayName != null && !displayName.trim().isEmpty()) ? "import_source": "no_data"; boolean bad = "spam".equals(category) || "fraud".equals(category);
    card.addView(ui.createText(AppUtils.localize(this, bad ? "spam": sourceLabel), 13, bad?ui.dangerColor:ui.textColor, false));
    card.addView(ui.createSpacer(8));
    if (community) DialogHelper.addRow(card, ui.createText(AppUtils.localize(this, "community_match"), 13, ui.textColor, true), ui, 8);
    // A verification of 1 reads as passed and 2 as failed in the danger color. Any other value,
    // including the default 0 when the extra is missing, reads as unknown.
    card.addView(ui.createText(AppUtils.localize(this, verification == 1 ? "network_passed" : verification == 2 ? "network_failed" : "network_unknown"), 12, verification == 2 ? ui.dangerColor : ui.onAccentColor, false));
    // The layout is set again after setContentView so the window stays full width and only as tall
    // as the card.
    setContentView(root); getWindow().setLayout(-1, -2);
    // Here 8500 is in milliseconds, the Handler's unit.
    handler.postDelayed(autoDismiss, 8500);
  }

  /**
   * Removing the pending dismiss keeps it from running against an activity that has already been
   * destroyed.
   */
  @Override public void onDestroy() { handler.removeCallbacks(autoDismiss); super.onDestroy(); }

}
