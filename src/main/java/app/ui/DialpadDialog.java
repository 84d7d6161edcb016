/*
 * Builds a dialog anchored to the bottom of the screen, inside a scroll view. It holds a number
 * field, paste and repeat buttons, a hint, a four-by-three keypad, call and search buttons and a
 * history column. The soft keyboard is suppressed, so on-screen entry comes from the keypad and
 * paste button. Each key view carries its label in an ActionRunnable2 and a
 * KeypadLongClickListener. applyKey edits the field at its current selection, and getNumber
 * normalizes the field text for the caller lookup's country. Text changes and dismissal are
 * handled by a SearchTextWatcher and a DismissHandler, each of which is given this instance.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmelio.call369.MainActivity;

import java.util.Arrays;

public final class DialpadDialog
{
    public final Handler handler;
    public final Dialog dialog;
    public final EditText numberField;
    public final LinearLayout historyLayout;
    public final TextView hintView;
    public final CallerLookup callerLookup;
    public final ThemeViews ui;
    public final ResultConsumer onCall;
    public int selectionCount;
    public LookupTask lookup;
    public final MainActivity activity;

    /**
     * The whole view tree is built once here. phoneAction is shared by the call button and every
     * key's long-press listener, while onCall goes only to the search-results button.
     */
    public DialpadDialog(MainActivity activity, ThemeViews ui,
            CallerLookup callerLookup, ResultConsumer phoneAction, ResultConsumer
            onCall)
    {
        this.handler = new Handler(Looper.getMainLooper());
        this.activity = activity;
        this.ui = ui;
        this.callerLookup = callerLookup;
        this.onCall = onCall;
        this.dialog = new Dialog(activity);
        LinearLayout content = ui.createColumn();
        // The content follows the configured layout direction, but the number field and each key
        // row force left-to-right, so digits and the keypad grid are not mirrored in right-to-left
        // locales.
        content.setLayoutDirection(activity.getResources().getConfiguration()
                .getLayoutDirection());
        content.setPadding(ui.dp(22), ui.dp(12), ui.dp(22), ui.dp(20));
        View handle = new View(activity);
        handle.setBackground(ui.createRoundedDrawable(ui.trackColor, 4));
        LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams(ui
                .dp(36), ui.dp(4));
        handleParams.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(handle, handleParams);
        content.addView(ui.createSpacer(7));
        LinearLayout title = ui.createRow();
        int accentColor = ui.accentColor;
        title.addView(ui.createText(AppUtils.localize(activity, "dialpad"), 22,
                accentColor, true), new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        title.addView(ui.createIconButton("close", AppUtils.localize
                (activity, "close"), new DispatchRunnable(this.dialog, 3)));
        content.addView(title);
        this.numberField = new EditText(activity);
        this.numberField.setTag("dial-entry");
        this.numberField.setTextSize(28);
        this.numberField.setTextColor(accentColor);
        int onAccentColor = ui.onAccentColor;
        this.numberField.setHintTextColor(onAccentColor);
        this.numberField.setHint(AppUtils.localize(activity, "enter_number"));
        this.numberField.setSingleLine();
        this.numberField.setGravity(Gravity.CENTER);
        this.numberField.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        this.numberField.setTextDirection(View.TEXT_DIRECTION_LTR);
        // Typed characters are limited to digits, plus, space, parentheses and hyphen, and the
        // length filter caps the text at 24 characters.
        this.numberField.setKeyListener(DigitsKeyListener.getInstance("0123456789+ ()-"
                ));
        this.numberField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(24
                ) });
        // Together with SOFT_INPUT_STATE_ALWAYS_HIDDEN on the window, focusing the field never
        // raises the soft keyboard.
        this.numberField.setShowSoftInputOnFocus(false);
        this.numberField.setPadding(ui.dp(8), ui.dp(11), ui.dp(8), ui.dp(11));
        this.numberField.setBackground(ui.createRoundedDrawable(ui.primaryColor, 17));
        this.numberField.setMinHeight(ui.dp(62));
        content.addView(this.numberField, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout editRow = ui.createToolbarRow();
        editRow.setPadding(0, ui.dp(5), 0, ui.dp(3));
        addButton(editRow, "paste_number", new DispatchRunnable(this, 6));
        addButton(editRow, "repeat_number", new ActionRunnable2(this, activity,
                3));
        content.addView(editRow);
        this.hintView = ui.createText(AppUtils.localize(activity, "dial_hint"),
                11, onAccentColor, false);
        this.hintView.setGravity(Gravity.CENTER);
        this.hintView.setMinHeight(ui.dp(28));
        content.addView(this.hintView);
        // Keypad laid out as four rows of three keys
        String[] keys = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "+", "0",
                "⌫" };
        // A screen narrower than 380dp gets 72dp keys, otherwise they are 80dp. Each key's holder
        // is 5dp taller than the key itself.
        boolean smallScreen = activity.getResources().getConfiguration().
                screenWidthDp < 380;
        int keySize = smallScreen ? 72 : 80;
        for (int rowIndex = 0; rowIndex < 4; rowIndex++)
        {
            LinearLayout keyRow = ui.createRow();
            keyRow.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            // Each row takes the next three labels. For example, rowIndex 2 copies indices 6 to 8,
            // giving "7", "8", "9", and the last row gets "+", "0", "⌫".
            String[] rowKeys = Arrays.copyOfRange(keys, rowIndex * 3, rowIndex *
                    3 + 3);
            for (String key : rowKeys)
            {
                FrameLayout keyHolder = new FrameLayout(activity);
                // The secondary mark is "+" on key 0, and a star on keys 2 to 9 when that digit's
                // speed-dial entry in the "settings" preferences is not empty. The description is
                // a localized label for delete or plus, "<digit>. " plus the speed_hold text for
                // keys 2 to 9, or else the key itself. For example, "5" with a saved speed dial
                // shows "★" and is described as "5. " followed by the localized hold text.
                DialKeyView keyView = new DialKeyView(activity, key, key.equals("0") ?
                        "+" : key.matches("[2-9]") && !CallBlockUtils.getSpeedDial
                        (activity.getSharedPreferences("settings", Context.
                        MODE_PRIVATE), Integer.parseInt(key)).isEmpty() ? "★" : "",
                        key.equals("⌫") ? AppUtils.localize(this.activity, "delete_digit"
                        ) : key.equals("+") ? AppUtils.localize(this.activity,
                        "plus_prefix") : key.matches("[2-9]") ? (key + ". " +
                        AppUtils.localize(this.activity, "speed_hold")) : key, new
                        ActionRunnable2(this, key, 4));
                keyView.setOnLongClickListener(new KeypadLongClickListener(this, key,
                        activity, ui, phoneAction));
                FrameLayout.LayoutParams keyParams = new FrameLayout.LayoutParams(ui.
                        dp(keySize), ui.dp(keySize), Gravity.CENTER);
                keyHolder.addView(keyView, keyParams);
                LinearLayout.LayoutParams keyHolderParams = new LinearLayout.LayoutParams
                        (0, ui.dp(keySize + 5), 1);
                keyRow.addView(keyHolder, keyHolderParams);
            }
            content.addView(keyRow);
        }
        content.addView(ui.createSpacer(8));
        View callButton = ui.createButton(AppUtils.localize(this.activity,
                "phone_app"), true, new ActionRunnable2(this, phoneAction, 5));
        callButton.setTag("dial-call");
        content.addView(callButton);
        content.addView(ui.createSpacer(7));
        content.addView(ui.createButton(AppUtils.localize(this.activity,
                "search_results"), false, new ActionRunnable2(this, onCall, 6)));
        this.historyLayout = ui.createColumn();
        content.addView(this.historyLayout);
        content.addView(ui.createSpacer(9));
        TextView localIndicator = ui.createText(AppUtils.localize(this.activity,
                "dial_local"), 10, onAccentColor, false);
        localIndicator.setGravity(Gravity.CENTER);
        content.addView(localIndicator);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setClipToPadding(false);
        scrollView.addView(content);
        this.dialog.setContentView(scrollView);
        // getWindow can return null, so window styling is skipped in that case.
        Window window = this.dialog.getWindow();
        if (window != null)
        {
            window.setBackgroundDrawable(ui.createRoundedDrawable(ui.secondaryColor,
                    26));
            window.setGravity(Gravity.BOTTOM);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            WindowManager.LayoutParams params = window.getAttributes();
            // With FLAG_DIM_BEHIND, a dimAmount of 0.6 darkens what lies behind the sheet to 60
            // percent.
            params.dimAmount = 0.6F;
            window.setAttributes(params);
        }
        this.numberField.addTextChangedListener(new SearchTextWatcher(this, 0));
        this.dialog.setOnDismissListener(new DismissHandler(this, 0));
    }

    /**
     * Adds an equal-weight button with a localized label and 3dp side margins. The button is at
     * least 48dp tall.
     */
    public final void addButton(LinearLayout row, String key,
            Runnable action)
    {
        String label = AppUtils.localize(activity, key);
        TextView button = ui.createButton(label, false, action);
        button.setTextSize(12);
        button.setPadding(ui.dp(7), ui.dp(12), ui.dp(7), ui.dp(12));
        button.setMinHeight(ui.dp(48));
        // When the font scale is above 1.2, each button reserves two lines of height, so longer
        // labels can wrap.
        button.setMinLines(activity.getResources().getConfiguration().fontScale > 1.2F
                ? 2 : 1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(ui.dp(3), 0, ui.dp(3), 0);
        row.addView(button, params);
    }

    /**
     * Edits the field text directly through its Editable at the current selection, and keeps the
     * cursor position consistent.
     */
    public final void applyKey(String key)
    {
        EditText field = this.numberField;
        Editable text = field.getText();
        // getSelectionStart and getSelectionEnd can return -1 when there is no selection, so both
        // are clamped to 0. The selection can also run backwards, so low and high are ordered.
        int start = Math.max(0, field.getSelectionStart());
        int end = Math.max(0, field.getSelectionEnd());
        int low = Math.min(start, end);
        int high = Math.max(start, end);
        // Backspace deletes a selected range if there is one, or else the single character before
        // the cursor. At position 0 it does nothing. For example, "123" with the cursor at 3
        // becomes "12".
        if (key.equals("⌫"))
        {
            if (low != high)
                text.delete(low, high);
            else if (low > 0)
                text.delete(low - 1, low);
            return;
        }
        // The plus key only ever yields one leading plus. On "123" it inserts one to give "+123",
        // and if a plus is already there it just moves the cursor after it.
        if (key.equals("+"))
        {
            if (text.toString().startsWith("+"))
                field.setSelection(1);
            else
            {
                text.insert(0, "+");
                field.setSelection(1);
            }
            return;
        }
        // Any other key replaces the selected range, or inserts at the cursor when nothing is
        // selected.
        text.replace(low, high, key);
    }

    /**
     * Normalizes the field text using the country from callerLookup. An empty result sets a
     * localized error on the field and is still returned, so callers must check for an empty
     * string.
     */
    public final String getNumber()
    {
        EditText field = this.numberField;
        String number = AppUtils.normalizeNumber(field.getText().toString(), callerLookup
                .getCountry());
        if (number.isEmpty())
            field.setError(AppUtils.localize(activity, "invalid_number"));
        return number;
    }
}
