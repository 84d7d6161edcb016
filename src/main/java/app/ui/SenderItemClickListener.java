/*
 * Opens a detail dialog for a tapped sender row. It shows the sender's name, a match explanation
 * and the source when there is one. The neutral Delete button hands the entry, the lookup listener
 * and the search input to DeleteConfirmListener, while Close only dismisses.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.ArrayList;

public final class SenderItemClickListener implements AdapterView.OnItemClickListener {
    public final ScreenContext owner;
    public final ArrayList senders;
    public final CallerLookup listener;
    public final EditText input;

    public SenderItemClickListener(ScreenContext owner, ArrayList list, CallerLookup listener, EditText editText) {
        this.owner = owner;
        this.senders = list;
        this.listener = listener;
        this.input = editText;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The position indexes straight into senders, so this must be the same list the adapter
        // was built from.
        SenderEntry senderEntry = (SenderEntry) this.senders.get(position);
        AlertDialog.Builder builder = new ThemedAlertBuilder(owner.theme).setTitle(senderEntry.name);
        // The source line, after a blank line, is added only when the source is non-empty.
        builder.setMessage(AppUtils.localize(owner.activity, "sms_sender_match") + (senderEntry.source.isEmpty() ? "" : "\n\n" + AppUtils.localize(owner.activity, "source") + ": " + senderEntry.source)).setPositiveButton(AppUtils.localize(owner.activity, "close"), null).setNeutralButton(AppUtils.localize(owner.activity, "delete"), new DeleteConfirmListener(owner, senderEntry, this.listener, this.input)).show();
    }
}
