/*
 * Searches the sms_senders table for names containing the query, then hands the matches and the
 * table's total row count to a SenderListUpdater through runOnUiThread. The dialog, token, views
 * and a freshly built CallerLookup are carried through to the updater unchanged.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.call369.CallApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SenderSearchTask implements Runnable
{
    public final ScreenContext owner;
    public final String query;
    public final Dialog dialog;
    public final int token;
    public final TextView countView;
    public final ListView listView;
    public final EditText searchField;

    public SenderSearchTask(ScreenContext owner, String query, Dialog dialog, int token
            , TextView countView, ListView listView, EditText searchField)
    {
        this.owner = owner;
        this.query = query;
        this.dialog = dialog;
        this.token = token;
        this.countView = countView;
        this.listView = listView;
        this.searchField = searchField;
    }

    @Override
    public final void run()
    {
        Activity activity = owner.activity;
        // This CallerLookup is only passed on to the updater; the query below does not use it.
        CallerLookup lookup = new CallerLookup(CallApp.getDatabase(activity));
        // Escape LIKE wildcards so the query is matched literally
        String needle = query.toLowerCase(Locale.ROOT)
                .replace("\\", "\\\\")
                .replace("%", "\\%")
                .replace("_", "\\_");
        ArrayList<SenderEntry> entries = new ArrayList<>();
        // Backslashes are escaped before % and _, otherwise the backslashes added for those would
        // be doubled. For example, the query "50%_A" becomes the pattern %50\%\_a%. Results are
        // matched against search_name, sorted by name and capped at 200 rows, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = CallApp.getDatabase(activity).getReadableDatabase()
                .rawQuery("SELECT name,source FROM sms_senders "
                        + "WHERE search_name LIKE ? ESCAPE '\\' ORDER BY name "
                        + "LIMIT 200", new String[] { "%"
                        + needle + "%" }))
        {
            while (cursor.moveToNext())
                entries.add(SenderEntry.fromRow(cursor.getString(0),
                        cursor.getString(1)));
        }
        // This counts every row in sms_senders, regardless of the search filter.
        int count = CallApp.getDatabase(activity).count("sms_senders");
        activity.runOnUiThread(new SenderListUpdater(owner,
                dialog, token, countView, entries, count, listView, lookup, searchField));
    }
}
