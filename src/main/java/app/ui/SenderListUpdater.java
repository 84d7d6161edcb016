/*
 * Applies the results of a sender search to the list UI. It sets the shown-of-total count,
 * installs a new SenderListAdapter and a click listener over the same list. It keeps the owner's
 * state value from when the search began and does nothing if that state has changed, the dialog is
 * closed or the activity is destroyed, so results from an earlier search never overwrite later
 * ones.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public final class SenderListUpdater implements Runnable {

    public final ScreenContext owner;
    public final Dialog dialog;
    /**
     * The owner's state value when this update was created; run() compares it with the live value.
     */
    public final int expectedId;
    public final TextView countView;
    public final ArrayList senders;
    public final int senderCount;
    public final ListView listView;
    public final CallerLookup listener;
    public final EditText input;

    public SenderListUpdater(ScreenContext owner, Dialog dialog, int state, TextView countView, ArrayList list, int size, ListView listView, CallerLookup listener, EditText input) {
        this.owner = owner;
        this.dialog = dialog;
        this.expectedId = state;
        this.countView = countView;
        this.senders = list;
        this.senderCount = size;
        this.listView = listView;
        this.listener = listener;
        this.input = input;
    }

    @Override
    public final void run() {
        Activity activity = owner.activity;
        // Skip stale results from an earlier search
        if (activity.isDestroyed() || !dialog.isShowing() || expectedId != owner.state) {
            return;
        }
        // senders.size() is the first figure and senderCount the second, e.g. 20 and 150 for 20
        // rows out of 150.
        countView.setText(AppUtils.localize(activity, "sms_sender_shown", senders.size(), senderCount));
        listView.setAdapter(new SenderListAdapter(owner, senders));
        // The click listener gets the same list as the adapter so that row positions match
        // entries.
        listView.setOnItemClickListener(new SenderItemClickListener(owner, senders, listener, input));
    }
}
