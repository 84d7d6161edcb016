/*
 * Runs one contact action for a call entry, chosen by actionId: dial the number, show SMS replies,
 * copy the number to the clipboard and show a toast, or show number details. Ids 0 and 4 both
 * dial, and ids 3 and 5 both show details.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.renmelio.call369.MainActivity;

public final class ContactAction implements Runnable
{
    public final int actionId;
    public final MainActivity activity;
    public final CallInfo item;

    public ContactAction(MainActivity activity, CallInfo info, int actionId)
    {
        this.actionId = actionId;
        this.activity = activity;
        this.item = info;
    }

    @Override
    public final void run()
    {
        switch (actionId)
        {
        case 0:
            activity.dialNumber(item.number);
            return;
        case 1:
            activity.showSmsReplies(item.number);
            return;
        case 2:
            activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.
                    newPlainText("phone", item.number));
            activity.showToast("copied");
            return;
        case 3:
            activity.showNumberDetails(item);
            return;
        case 4:
            activity.dialNumber(item.number);
            return;
        case 5:
            activity.showNumberDetails(item);
            return;
        // Unlike cases 3 and 5, this branch checks isDestroyed first, so an unknown id that runs
        // after the activity is destroyed does nothing.
        default:
            if (!activity.isDestroyed())
                activity.showNumberDetails(item);
        }
    }
}
