/*
 * Two actions share one Runnable, picked by mode. target and view are cast to different types in
 * each branch, so callers must pair the mode with matching arguments. Mode 0 normalizes the typed
 * number using the stored country, "IL" by default. An invalid result shows an error; a valid one
 * is saved to speed-dial slot index, the dialog closes and the owner's onDone runs. Any other mode
 * flips bit index in a one-element mask array and restyles the button to match.
 */
package app.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

/** Saves a speed-dial number, or toggles a bit in a selection mask. */
public final class DialogActionTask implements Runnable {
    public final int mode;
    public final ReminderDialogs owner;
    public final Object target;
    public final int index;
    public final KeyEvent.Callback view;

    public DialogActionTask(ReminderDialogs owner, Object target, int index, KeyEvent.Callback view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
        this.index = index;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                EditText inputField = (EditText) target;
                Dialog dialog = (Dialog) view;
                String normalized = AppUtils.normalizeNumber(
                    inputField.getText().toString(),
                    owner.prefs.getString("country", "IL")
                );
                // Invalid input leaves the dialog open, with the error shown on the field.
                if (!AppUtils.isE164(normalized)) {
                    inputField.setError(AppUtils.localize(owner.activity, "invalid_number"));
                } else {
                    CallBlockUtils.setSpeedDial(owner.prefs, index, normalized);
                    dialog.dismiss();
                    owner.onDone.run();
                }
                break;
            }
            default: {
                // The mask is held in an array so the toggle is seen by every holder of the same
                // array.
                int[] mask = (int[]) target;
                ButtonTextView button = (ButtonTextView) view;
                ThemeViews themeViews = owner.theme;
                // For example, index 3 gives bit 8: mask 0b0101 becomes 0b1101 and the button
                // shows as selected. A second run clears the bit again.
                int bit = 1 << index;
                mask[0] = mask[0] ^ bit;
                boolean selected = (mask[0] & bit) != 0;
                button.setSelected(selected);
                button.setTextColor(selected ? themeViews.onSurfaceColor : themeViews.textColor);
                themeViews.applyRipple(button, selected, 16);
                break;
            }
        }
    }
}
