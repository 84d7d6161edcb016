/*
 * Builds one caller list from three sources, keyed in insertion order. First comes the caller
 * looked up for the typed name, keyed by the name itself. Then come store contacts matching the
 * category, which replace any earlier entry with the same key. Last come database rows for the
 * category, added only for numbers not yet present.
 */
package app.ui;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

public final class ContactListLoader implements Callable {
    public final MainActivity activity;
    public final String name;
    public final String category;

    public ContactListLoader(MainActivity activity, String name, String category) {
        this.activity = activity;
        this.name = name;
        this.category = category;
    }

    @Override
    public final Object call() {
        // LinkedHashMap keeps first-insertion order, so a later put on an existing key replaces
        // the value but keeps its position.
        LinkedHashMap byNumber = new LinkedHashMap();
        // An empty name adds no lookup entry.
        if (!name.isEmpty()) {
            byNumber.put(name, activity.store.lookupCaller(name));
        }
        String category = this.category;
        Iterator it = activity.store.searchContacts(category).iterator();
        while (it.hasNext()) {
            CallInfo next = (CallInfo) it.next();
            byNumber.put(next.number, next);
        }
        CallDatabase db = CallApp.getDatabase(activity);
        // A localized category label is searched under its stored key.
        String[] keys = {"business", "person", "spam", "fraud"};
        for (int i = 0; i < 4; i++) {
            String candidate = keys[i];
            // For example, if the localized "spam" label matches case-insensitively, the database
            // is searched for "spam". With no match, the text as given is used. The store search
            // above already ran with the unmapped text.
            if (category.equalsIgnoreCase(AppUtils.localize(activity, candidate))) {
                category = candidate;
                break;
            }
        }
        Iterator rows = db.search(category).iterator();
        while (rows.hasNext()) {
            CallInfo caller = (CallInfo) rows.next();
            // putIfAbsent gives the name lookup and store results priority over database rows for
            // the same number.
            byNumber.putIfAbsent(caller.number, caller);
        }
        return new ArrayList(byNumber.values());
    }
}
