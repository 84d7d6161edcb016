/*
 * Keeps a local SQLite store of directory entries, per-number personal flags and notes, a capped
 * call-event log and SMS sender names, and answers lookups and searches over them. The directory
 * holds imported identities and the personal table holds the user's own choices. lookup merges the
 * two so that a non-empty personal name and the personal flags win over directory data. Write
 * methods use transactions, and importAll and importSpamCsv call other transactional methods so
 * that their inner work joins the outer transaction. Search, listing and export all build their
 * results through lookup, so each returned CallInfo reflects both tables.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;

/** Local database for caller identity, personal lists, directory, and event history. */
public final class CallDatabase extends SQLiteOpenHelper {

  public CallDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  /**
   * Builds the latest schema in one step, so a fresh database never runs onUpgrade. The personal
   * defaults let a row be created from a number alone and filled in later by an update.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(
        "CREATE TABLE directory(number TEXT PRIMARY KEY,name TEXT NOT NULL,"
            + "search_name TEXT NOT NULL DEFAULT '',category TEXT NOT NULL,source TEXT NOT NULL)");
    db.execSQL(
        "CREATE TABLE personal(number TEXT PRIMARY KEY,name TEXT NOT NULL DEFAULT '',"
            + "search_name TEXT NOT NULL DEFAULT '',blocked INTEGER NOT NULL DEFAULT 0,"
            + "allowed INTEGER NOT NULL DEFAULT 0,favorite INTEGER NOT NULL DEFAULT 0,"
            + "note TEXT NOT NULL DEFAULT '',tag TEXT NOT NULL DEFAULT '',"
            + "reported INTEGER NOT NULL DEFAULT 0)");
    db.execSQL(
        "CREATE TABLE events(id INTEGER PRIMARY KEY AUTOINCREMENT,number TEXT NOT NULL,"
            + "name TEXT NOT NULL,event TEXT NOT NULL,time INTEGER NOT NULL,"
            + "reason TEXT NOT NULL DEFAULT '',verification INTEGER NOT NULL DEFAULT 0)");
    // Descending time index for reading the newest events first.
    db.execSQL("CREATE INDEX event_time ON events(time DESC)");
    db.execSQL(
        "CREATE TABLE IF NOT EXISTS sms_senders(name TEXT PRIMARY KEY COLLATE BINARY,"
            + "search_name TEXT NOT NULL,source TEXT NOT NULL DEFAULT '')");
  }

  /**
   * Each step checks its own version range and the steps run in ascending order, so an upgrade
   * from 1 to 4 applies all three. ALTER with NOT NULL DEFAULT fills existing rows with the
   * default.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (oldVersion < 2 && newVersion >= 2) {
      db.execSQL("ALTER TABLE personal ADD COLUMN note TEXT NOT NULL DEFAULT ''");
      db.execSQL("ALTER TABLE personal ADD COLUMN tag TEXT NOT NULL DEFAULT ''");
    }
    if (oldVersion < 3 && newVersion >= 3) {
      db.execSQL("ALTER TABLE personal ADD COLUMN reported INTEGER NOT NULL DEFAULT 0");
      db.execSQL("ALTER TABLE events ADD COLUMN reason TEXT NOT NULL DEFAULT ''");
      db.execSQL("ALTER TABLE events ADD COLUMN verification INTEGER NOT NULL DEFAULT 0");
    }
    if (oldVersion < 4 && newVersion >= 4) {
      // IF NOT EXISTS matches onCreate, so this step does not fail if the table is already there.
      db.execSQL(
          "CREATE TABLE IF NOT EXISTS sms_senders(name TEXT PRIMARY KEY COLLATE BINARY,"
              + "search_name TEXT NOT NULL,source TEXT NOT NULL DEFAULT '')");
    }
  }

  /** Adds or replaces directory rows. */
  public void saveDirectory(ArrayList<CallInfo> rows) {
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try {
      for (CallInfo row : rows) {
        ContentValues vals = new ContentValues();
        vals.put("number", row.number);
        vals.put("name", row.name);
        // Lower-cased with Locale.ROOT, the same way search lowers its pattern, so LIKE matching
        // is case-insensitive for these rows.
        vals.put("search_name", row.name.toLowerCase(Locale.ROOT));
        vals.put("category", row.category);
        vals.put("source", row.source);
        // REPLACE on the number primary key overwrites the whole earlier row for that number.
        db.insertWithOnConflict("directory", null, vals, SQLiteDatabase.CONFLICT_REPLACE);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /** Imports spam numbers. Downloaded names never overwrite allowed numbers or personal names. */
  public int[] importSpamCsv(CsvImportResult parsed, boolean block) {
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try {
      // This call opens a nested transaction inside the one above. On Android, if any nested level
      // ends without being marked successful, the outer transaction is rolled back as well.
      int[] reportCounts = reportNumbers(parsed.spamNumbers, block);
      int names = 0;
      for (CallInfo row : parsed.spamEntries) {
        String number = row.number;
        CallInfo known = lookup(number);
        // Allowed numbers get no downloaded name, but reportNumbers above has already counted
        // them.
        if (known.allowed) {
          continue;
        }
        if (row.name.isEmpty()) {
          continue;
        }
        String downloaded = AppUtils.sanitizeText(row.name, 100);
        // A non-empty personal name means the user named this number, so the downloaded name is
        // skipped for it.
        Cursor current = db.rawQuery("SELECT name FROM personal WHERE number=?", new String[] {number});
        try {
          if (current.moveToFirst() && !current.getString(0).isEmpty()) {
            continue;
          }
        } finally {
          current.close();
        }
        // Counts only names that differ from what lookup already returned. Re-importing the same
        // file therefore reports 0 new names.
        if (!downloaded.equals(known.name)) {
          names++;
        }
        ContentValues vals = new ContentValues();
        vals.put("number", number);
        vals.put("name", downloaded);
        vals.put("search_name", downloaded.toLowerCase(Locale.ROOT));
        vals.put("category", "spam");
        vals.put("source", "spam_csv");
        db.insertWithOnConflict("directory", null, vals, SQLiteDatabase.CONFLICT_REPLACE);
      }
      db.setTransactionSuccessful();
      // The result holds the report counts (added, already reported, allowed) followed by the
      // count of changed names.
      return new int[] {reportCounts[0], reportCounts[1], reportCounts[2], names};
    } finally {
      db.endTransaction();
    }
  }

  /** Marks numbers as reported, optionally blocking them; allowed numbers are skipped. */
  public int[] reportNumbers(ArrayList<String> numbers, boolean block) {
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try {
      int added = 0;
      int already = 0;
      int allowed = 0;
      // Numbers failing the E.164 check are dropped silently and appear in none of the three
      // counters.
      for (String number : numbers) {
        if (!AppUtils.isE164(number)) {
          continue;
        }
        CallInfo row = lookup(number);
        if (row.allowed) {
          allowed++;
          continue;
        }
        // A number already reported still has its update applied, so with block true it can become
        // blocked without being counted as added.
        if (row.reported) {
          already++;
        } else {
          added++;
        }
        ContentValues vals = new ContentValues();
        vals.put("number", number);
        // Insert-ignore makes sure a personal row exists, so the following update always has a row
        // to change. An existing row keeps its name, note and other flags.
        db.insertWithOnConflict("personal", null, vals, SQLiteDatabase.CONFLICT_IGNORE);
        vals = new ContentValues();
        vals.put("reported", 1);
        // With block false the blocked column is left as it was and never cleared.
        if (block) {
          vals.put("blocked", 1);
        }
        db.update("personal", vals, "number=?", new String[] {number});
      }
      db.setTransactionSuccessful();
      return new int[] {added, already, allowed};
    } finally {
      db.endTransaction();
    }
  }

  /** Imports all parts of the parsed data in one transaction. */
  public int[] importAll(CsvImportResult parsed, boolean block) {
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try {
      // importSpamCsv and saveSenders run inside this transaction, so a failure in either rolls
      // back the whole import. The six results are the four spam counts followed by the two sender
      // counts.
      int[] spam = importSpamCsv(parsed, block);
      int[] senders = new CallerLookup(this).saveSenders(parsed.contacts);
      db.setTransactionSuccessful();
      return new int[] {spam[0], spam[1], spam[2], spam[3], senders[0], senders[1]};
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Sets one whitelisted personal field for a valid E.164 number and creates the row first if it
   * is missing. Invalid numbers are ignored quietly, while an unknown field name throws.
   */
  public void updatePersonal(String number, String field, Object value) {
    if (!AppUtils.isE164(number)) {
      return;
    }
    if (!Arrays.asList("name", "blocked", "allowed", "favorite", "reported", "note", "tag")
        .contains(field)) {
      throw new IllegalArgumentException();
    }
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try {
      ContentValues row = new ContentValues();
      row.put("number", number);
      db.insertWithOnConflict("personal", null, row, SQLiteDatabase.CONFLICT_IGNORE);
      row = new ContentValues();
      // Setting allowed to true clears blocked, and setting blocked to true clears allowed, so
      // both are never 1 at once through this path. Setting either one to false leaves the other
      // alone.
      if (value instanceof Boolean) {
        row.put(field, (Boolean) value ? 1 : 0);
        if ((Boolean) value && field.equals("allowed")) {
          row.put("blocked", 0);
        }
        if ((Boolean) value && field.equals("blocked")) {
          row.put("allowed", 0);
        }
      } else {
        // Text limits are 500 for note, 40 for tag and 100 for name or any other field given a
        // non-Boolean value.
        int maximumLength = field.equals("note") ? 500 : field.equals("tag") ? 40 : 100;
        String text = AppUtils.sanitizeText(String.valueOf(value), maximumLength);
        row.put(field, text);
        if (field.equals("name")) {
          row.put("search_name", text.toLowerCase(Locale.ROOT));
        }
      }
      db.update("personal", row, "number=?", new String[] {number});
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Appends one event stamped with the current wall-clock time, then trims the log.
   */
  public void logEvent(CallInfo info, String event) {
    SQLiteDatabase db = getWritableDatabase();
    ContentValues vals = new ContentValues();
    vals.put("number", info.number);
    vals.put("name", info.name);
    vals.put("event", event);
    vals.put("time", System.currentTimeMillis());
    vals.put("reason", info.decisionReason);
    vals.put("verification", info.verification);
    // Ids are AUTOINCREMENT, so the largest 500 ids are the newest rows. Trimming after every
    // insert keeps the table at no more than 500 rows.
    db.insert("events", null, vals);
    // Keep only the newest 500 events.
    db.execSQL("DELETE FROM events WHERE id NOT IN (SELECT id FROM events ORDER BY id DESC LIMIT 500)");
  }

  /**
   * Always returns a CallInfo, even for an unknown number, which then keeps the CallInfo
   * constructor's defaults. Directory data is read first and personal data is applied over it.
   */
  public CallInfo lookup(String number) {
    CallInfo result = new CallInfo(number);
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor =
        db.rawQuery("SELECT name,category,source FROM directory WHERE number=?", new String[] {number});
    try {
      if (cursor.moveToFirst()) {
        result.name = cursor.getString(0);
        result.category = cursor.getString(1);
        result.source = cursor.getString(2);
        // directorySpam records the directory's own verdict before a personal reported flag can
        // change the category.
        result.directorySpam = result.isSpam();
      }
    } finally {
      cursor.close();
    }
    cursor =
        db.rawQuery(
            "SELECT name,blocked,allowed,favorite,note,tag,reported FROM personal WHERE number=?",
            new String[] {number});
    try {
      if (cursor.moveToFirst()) {
        // An empty personal name leaves the directory name and source in place. A non-empty one
        // replaces them and marks the source as local.
        if (!cursor.getString(0).isEmpty()) {
          result.name = cursor.getString(0);
          result.source = "local";
        }
        result.blocked = cursor.getInt(1) != 0;
        result.allowed = cursor.getInt(2) != 0;
        result.favorite = cursor.getInt(3) != 0;
        result.note = cursor.getString(4);
        result.tag = cursor.getString(5);
        result.reported = cursor.getInt(6) != 0;
        // A reported number reads as spam whatever its directory category.
        if (result.reported) {
          result.category = "spam";
        }
      }
    } finally {
      cursor.close();
    }
    return result;
  }

  /**
   * Finds numbers whose name or number contains the query, or whose category equals it, in either
   * table, and returns up to 60 merged lookups.
   */
  public ArrayList<CallInfo> search(String query) {
    StringBuilder escaped = new StringBuilder();
    for (int i = 0; i < query.length(); i++) {
      char c = query.charAt(i);
      // Escapes LIKE wildcards so they match literally. For example, 50% becomes 50\% and the
      // pattern becomes %50\%%.
      if (c == '\\' || c == '%' || c == '_') {
        escaped.append('\\');
      }
      escaped.append(c);
    }
    String text = "%" + escaped.toString().toLowerCase(Locale.ROOT) + "%";
    LinkedHashSet<String> numbers = new LinkedHashSet<>();
    SQLiteDatabase db = getReadableDatabase();
    // The raw query, not the pattern, is compared with category. The term spam therefore also
    // matches every reported personal number. LIMIT 60 applies to the result of the whole UNION.
    Cursor cursor =
        db.rawQuery(
            "SELECT number FROM directory WHERE search_name LIKE ? ESCAPE '\\' OR number LIKE ? ESCAPE '\\' OR category=? UNION "
                + "SELECT number FROM personal WHERE search_name LIKE ? ESCAPE '\\' OR number LIKE ? ESCAPE '\\' OR (?='spam' AND reported=1) LIMIT 60",
            new String[] {text, text, query, text, text, query});
    try {
      while (cursor.moveToNext()) {
        numbers.add(cursor.getString(0));
      }
    } finally {
      cursor.close();
    }
    ArrayList<CallInfo> results = new ArrayList<>();
    // One lookup per number, so each result carries merged directory and personal data.
    for (String number : numbers) {
      results.add(lookup(number));
    }
    return results;
  }

  /**
   * Lists numbers with the given personal flag set, ordered by personal name then number, capped
   * at 300.
   */
  public ArrayList<CallInfo> listByFlag(String flag) {
    if (!Arrays.asList("blocked", "allowed", "favorite", "reported").contains(flag)) {
      throw new IllegalArgumentException();
    }
    ArrayList<CallInfo> results = new ArrayList<>();
    // The flag is spliced into the SQL text, so only the four whitelisted names above can reach
    // it.
    Cursor cursor =
        getReadableDatabase()
            .rawQuery("SELECT number FROM personal WHERE " + flag + "=1 ORDER BY name,number LIMIT 300", null);
    try {
      while (cursor.moveToNext()) {
        results.add(lookup(cursor.getString(0)));
      }
    } finally {
      cursor.close();
    }
    return results;
  }

  /**
   * Same whitelist rule as listByFlag, because the table name is concatenated into the SQL.
   */
  public int count(String table) {
    if (!Arrays.asList("directory", "events", "personal", "sms_senders").contains(table)) {
      throw new IllegalArgumentException();
    }
    Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
    try {
      return cursor.moveToFirst() ? cursor.getInt(0) : 0;
    } finally {
      cursor.close();
    }
  }

  public void clearTable(String table) {
    if (!Arrays.asList("directory", "events", "personal", "sms_senders").contains(table)) {
      throw new IllegalArgumentException();
    }
    getWritableDatabase().delete(table, null, null);
  }

  /**
   * Produces a UTF-8 CSV of spam numbers, with names included only on request. It throws
   * IOException past 50000 records or 10,485,760 bytes.
   */
  public byte[] exportCsv(boolean includeAddressBook) throws IOException {
    StringBuilder out = new StringBuilder("number,name,category,source\r\n");
    // Exports reported numbers that are not allowed, plus directory spam or fraud numbers that
    // have no allowed personal row. UNION removes duplicates.
    String query =
        "SELECT number FROM personal WHERE reported=1 AND allowed=0 UNION "
            + "SELECT number FROM directory WHERE category IN ('spam','fraud') "
            + "AND number NOT IN (SELECT number FROM personal WHERE allowed=1) ORDER BY number";
    Cursor cursor = getReadableDatabase().rawQuery(query, null);
    int records = 0;
    try {
      while (cursor.moveToNext()) {
        String number = cursor.getString(0);
        if (!AppUtils.isE164(number)) {
          continue;
        }
        // Only rows that pass the E.164 check count toward the 50000 limit.
        if (++records > 50000) {
          throw new IOException("file_too_large");
        }
        // Names are exported only when requested.
        String name = includeAddressBook ? lookup(number).name : "";
        // A leading =, +, @ or - gets an apostrophe so spreadsheet programs do not read the name
        // as a formula. For example, =SUM becomes '=SUM.
        if (name.matches("^[=+@\\-].*")) {
          name = "'" + name;
        }
        // Inner quotes are doubled inside the quoted field, so a"b is written as "a""b". Every row
        // is labelled spam.
        out.append(number).append(",\"").append(name.replace("\"", "\"\"")).append("\",spam,Call369\r\n");
      }
    } finally {
      cursor.close();
    }
    byte[] value = out.toString().getBytes(StandardCharsets.UTF_8);
    // 10,485,760 is 10 × 1024 × 1024 bytes, checked after encoding.
    if (value.length > 10_485_760) {
      throw new IOException("file_too_large");
    }
    return value;
  }
}
