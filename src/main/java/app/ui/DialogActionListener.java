package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Switch;

import com.renmelio.call369.GreetingActivity;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int mode;

    public DialogActionListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object obj = target;
        switch (mode) {
            case 0:
                ReminderDialogs owner = (ReminderDialogs) obj;
                // which 0 turns blocking off, 1 turns it on, and 2 turns it on together with
                // import_block.
                owner.prefs.edit()
                        .putBoolean("blocking", which > 0)
                        .putBoolean("import_block", which == 2)
                        .apply();
                dialog.dismiss();
                // onDone runs only after the dialog has been dismissed.
                owner.onDone.run();
                break;
            case 1:
                // RU: подтверждено — стираем сохранённое приветствие
                // и обновляем интерфейс.
                // EN: confirmed — delete the saved greeting and
                // refresh the interface.
                // HE: אושר — מוחקים את ברכת השמע המאוחסנת ומרעננים
                // את הממשק.
                GreetingActivity activity = (GreetingActivity) obj;
                activity.stopPlayback();
                AppUtils.clearGreeting(activity);
                activity.statusText.setText(AppUtils.localize(activity, "greeting_empty"));
                activity.updateButtons();
                break;
            case 2:
                ((Switch) obj).setChecked(false);
                break;
            default:
                // RU: «Позже» — подавляем диалог на сутки.
                // EN: "Maybe later" — silence the dialog for 24 hours.
                // HE: "במועד מאוחר יותר" — משתיקים את הדיאלוג ל-24
                // שעות.
                ((SharedPreferences) obj).edit()
                        .putLong("laterUntil", System.currentTimeMillis() + 24L * 60 * 60 * 1000)
                        .apply();
                break;
        }
    }
}
