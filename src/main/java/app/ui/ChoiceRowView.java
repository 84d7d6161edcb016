/*
 * A horizontal row that acts as one single-choice item, with a flexible title and a 36dp mark box
 * at the end. The public checked field holds the state, and setChecked pushes it into the mark
 * glyph, the rounded background and the title color.
 */
package app.ui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public final class ChoiceRowView extends LinearLayout implements Checkable {
  public boolean checked;
  public final TextView checkView;
  public final TextView titleView;
  public final ThemeViews factory;

  public ChoiceRowView(ThemeViews screen) {
    super(screen.activity);
    factory = screen;
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    setPadding(screen.dp(14), screen.dp(10), screen.dp(14), screen.dp(10));
    setMinimumHeight(screen.dp(64));
    titleView = screen.createText("", 16, screen.accentColor, false);
    // Width 0 with weight 1 gives the title all the space left after the fixed-size mark box.
    addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    checkView = screen.createText("", 18, screen.textColor, true);
    checkView.setGravity(Gravity.CENTER);
    addView(checkView, new LayoutParams(screen.dp(36), screen.dp(36)));
    // The glyph is hidden from screen readers because the row itself reports checked state in
    // onInitializeAccessibilityNodeInfo.
    checkView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
  }

  @Override public boolean isChecked() { return checked; }

  @Override public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
    super.onInitializeAccessibilityNodeInfo(info);
    info.setClassName(RadioButton.class.getName()); info.setCheckable(true); info.setChecked(checked);
  }

  @Override public void setChecked(boolean selected) {
    // The mark starts as empty text and gets a glyph only here, so it stays blank until setChecked
    // is first called.
    checked = selected; setSelected(selected); checkView.setText(selected ? "✓" : "○");
    setBackground(factory.createRoundedDrawable(selected ? factory.surfaceColor : factory.secondaryColor, 16));
    titleView.setTextColor(selected ? factory.textColor : factory.accentColor);
  }

  @Override public void toggle() { setChecked(!checked); }
}
