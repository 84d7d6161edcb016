/*
 * Builds AlertDialogs in the app's theme. The context comes from ThemeViews, titles become custom
 * styled TextViews, and array choice lists go through ChoiceListAdapter. create() adds a rounded
 * background, a 0.65 dim and an attach-state listener to the finished window.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

public final class ThemedAlertBuilder extends AlertDialog.Builder {

    public final ThemeViews helper;

    public ThemedAlertBuilder(final ThemeViews helper) {
        super(helper.createThemedContext());
        this.helper = helper;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(helper.createRoundedDrawable(helper.secondaryColor, 28));
            window.setDimAmount(0.65f);
            window.getDecorView().addOnAttachStateChangeListener(new AttachStateListener(this, dialog));
        }
        return dialog;
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems(
            CharSequence[] items, int checked,
            DialogInterface.OnClickListener listener) {
        ChoiceListAdapter adapter = new ChoiceListAdapter(this, items, checked);
        // Calls the adapter overload of setSingleChoiceItems, so this override does not call
        // itself again.
        return setSingleChoiceItems(adapter, checked, listener);
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        // String.valueOf turns a null title into the text "null".
        String text = String.valueOf(title);
        TextView titleView = helper.createText(text, 22f, helper.accentColor, true);
        titleView.setPadding(helper.dp(24), helper.dp(24), helper.dp(24), helper.dp(16));
        return setCustomTitle(titleView);
    }
}
