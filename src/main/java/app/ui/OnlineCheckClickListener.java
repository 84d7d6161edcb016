/*
 * Starts a token check from the sources dialog. A click disables the check button and shows the
 * checking message, then queues KeyTestTask on CallApp.threadPool with the same views, token,
 * dialog and input.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.renmelio.call369.CallApp;

// לחיצה בדיאלוג: משבית את הכפתור, מציג הודעת בדיקה ומריץ את הבדיקה ברקע.
public final class OnlineCheckClickListener implements DialogInterface.OnClickListener {
    public final SourcesDialogBuilder owner;
    public final Dialog dialog;
    public final ButtonTextView checkButton;
    public final TextView statusView;
    public final String token;
    public final EditText input;

    public OnlineCheckClickListener(SourcesDialogBuilder owner, Dialog dialog, ButtonTextView checkButton, TextView statusView, String token, EditText input) {
        this.owner = owner;
        this.checkButton = checkButton;
        this.statusView = statusView;
        this.token = token;
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        checkButton.setEnabled(false);
        statusView.setText(AppUtils.localize((Activity) owner.context, "online_checking"));
        // this.dialog, the one stored at construction, is passed on, not the DialogInterface this
        // click arrived with.
        CallApp.threadPool.execute(new KeyTestTask(owner, token, this.dialog, checkButton, statusView, input));
    }
}
