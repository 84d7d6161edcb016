/*
 * Applies a block, tag or report choice made in a dialog to one call entry. It writes personal
 * flags for the entry's number through CallApp.getDatabase, then refreshes MainActivity. Kind 0
 * sets blocked, 1 stores the chosen tag, 2 sets reported, and any other kind sets both reported
 * and blocked.
 */
package app.ui;

import android.content.DialogInterface;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;

public final class BlockReportClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final CallInfo entry;

    public BlockReportClickListener(MainActivity activity, CallInfo entry, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                confirmBlock(this.activity, this.entry, dialogInterface, i);
                return;
            case 1:
                chooseTag(this.activity, this.entry, dialogInterface, i);
                return;
            case 2:
                CallApp.getDatabase(activity).updatePersonal(entry.number, "reported", Boolean.TRUE);
                // The screen is rebuilt before the number is resolved again. confirmBlock rebuilds
                // only and never calls resolveNumber.
                activity.rebuildContent();
                activity.resolveNumber(entry.number);
                return;
            default:
                addToBlacklist(this.activity, this.entry, dialogInterface, i);
                return;
        }
    }

    private static void confirmBlock(MainActivity mainActivity, CallInfo callInfo, DialogInterface dialogInterface, int i) {
        CallApp.getDatabase(mainActivity).updatePersonal(callInfo.number, "blocked", Boolean.TRUE);
        mainActivity.rebuildContent();
    }

    private static void chooseTag(MainActivity mainActivity, CallInfo callInfo, DialogInterface dialogInterface, int i) {
        // i is the clicked item's position and indexes MainActivity.tagKeys directly, so the
        // dialog's items must list tags in that same order. A position past the array's end throws
        // ArrayIndexOutOfBoundsException.
        CallApp.getDatabase(mainActivity).updatePersonal(callInfo.number, "tag", MainActivity.tagKeys[i]);
        // Dismissed explicitly, then resolved before the rebuild, which is the reverse of the
        // order the other kinds use.
        dialogInterface.dismiss();
        mainActivity.resolveNumber(callInfo.number);
        mainActivity.rebuildContent();
    }

    private static void addToBlacklist(MainActivity mainActivity, CallInfo callInfo, DialogInterface dialogInterface, int i) {
        // These are two separate writes, so if the second throws, the number stays reported but
        // not blocked.
        CallApp.getDatabase(mainActivity).updatePersonal(callInfo.number, "reported", Boolean.TRUE);
        CallApp.getDatabase(mainActivity).updatePersonal(callInfo.number, "blocked", Boolean.TRUE);
        mainActivity.rebuildContent();
        mainActivity.resolveNumber(callInfo.number);
    }
}
