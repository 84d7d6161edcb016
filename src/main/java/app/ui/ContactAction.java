package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.renmelio.call369.MainActivity;

/**
 * Runs one action for a call entry, chosen by actionId.
 */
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
        int actionId = this.actionId;
        CallInfo item = this.item;
        MainActivity activity = this.activity;
        switch (actionId)
        {
        case 0:
            String[] tagKeys = MainActivity.tagKeys;
            // Cases 0 and 4 both dial the number.
            activity.dialNumber(item.number);
            return;
        case 1:
            String[] tagKeys1 = MainActivity.tagKeys;
            activity.showSmsReplies(item.number);
            return;
        case 2:
            String[] tagKeys2 = MainActivity.tagKeys;
            // Copies the number to the clipboard as plain text labelled "phone", then confirms
            // with a toast.
            activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.
                    newPlainText("phone", item.number));
            activity.showToast("copied");
            return;
        case 3:
            String[] tagKeys3 = MainActivity.tagKeys;
            activity.showNumberDetails(item);
            return;
        case 4:
            String[] tagKeys4 = MainActivity.tagKeys;
            activity.dialNumber(item.number);
            return;
        case 5:
            String[] tagKeys5 = MainActivity.tagKeys;
            activity.showNumberDetails(item);
            return;
        // Any other id opens the details only while the activity is alive, since this may run
        // after it is destroyed.
        default:
            String[] tagKeys6 = MainActivity.tagKeys;
            if (!activity.isDestroyed())
                activity.showNumberDetails(item);
        }
    }
}
