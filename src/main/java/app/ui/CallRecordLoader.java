package app.ui;

import android.database.Cursor;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Mode 0 loads up to 200 call events for the current filter; any other mode returns all contacts
 * through an empty search.
 */
public final class CallRecordLoader implements Callable {
  public final int mode;
  public final MainActivity activity;
  public CallRecordLoader(MainActivity activity, int mode) { this.mode = mode; this.activity = activity; }
  @Override
  public final Object call() {
    switch (mode) {
      case 0: {
        ArrayList list;
        // The favorites filter reads flagged numbers and skips the event table completely.
        if (activity.filter.equals("favorites")) {
          list = CallApp.getDatabase(activity).listByFlag("favorite");
        } else {
          CallDatabase db = CallApp.getDatabase(activity);
          String filter = activity.filter;
          list = new ArrayList<>();
          // The filter value is only compared with fixed strings, so no caller text reaches the
          // SQL; only "blocked" adds a WHERE clause. The spam filter reads every kept event and
          // stops at 200 matches below.
          String sql = "SELECT number,name,event,time,reason,verification FROM events"
              + (filter.equals("blocked") ? " WHERE event='blocked'" : "")
              + " ORDER BY time DESC" + (filter.equals("spam") ? "" : " LIMIT 200");
          try (Cursor cursor = db.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
              // Each row is merged into the lookup entry for its number, so history fields
              // overwrite whatever the lookup returned.
              CallInfo entry = db.lookup(cursor.getString(0));
              // Fall back to the name stored with the event when the number has none
              if (entry.name.isEmpty()) {
                entry.name = cursor.getString(1);
                // The source is marked as history only when the stored name is not empty.
                if (!entry.name.isEmpty()) entry.source = "history";
              }
              entry.event = cursor.getString(2);
              entry.time = cursor.getLong(3);
              entry.decisionReason = cursor.getString(4);
              entry.verification = cursor.getInt(5);
              // The spam list keeps only flagged numbers and failed network verifications
              if (filter.equals("spam") && !entry.isSpam() && !entry.communityListed && entry.verification != 2) continue;
              list.add(entry);
              if (list.size() == 200) break;
            }
          }
        }
        return list;
      }
      default: return activity.store.searchContacts("");
    }
  }
}
