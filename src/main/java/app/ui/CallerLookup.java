/*
 * Resolves phone numbers to caller details and manages the stored list of spam SMS senders. A
 * number is normalized for the country setting and looked up in the app database. When
 * READ_CONTACTS is granted, the device contact name is laid over that record, and then the offline
 * blocklist and community flags are applied. suggest merges contact matches and database search
 * hits into at most three dialpad suggestions. The sender methods cast target to CallDatabase and
 * the other methods cast it to Context, so each group needs the matching constructor.
 */
package app.ui;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.renmelio.call369.CallApp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class CallerLookup {

  /** Either a {@link CallDatabase} or an application {@link Context}, depending on the constructor. */
  public final Object target;

  public CallerLookup(CallDatabase database) {
    this.target = database;
  }

  public CallerLookup(Context context) {
    this.target = context.getApplicationContext();
  }

  public CallInfo lookupCaller(String number) {
    String n = AppUtils.normalizeNumber(number, getCountry());
    Context context = (Context) target;
    // The database record is the base result; a contact match only overwrites its name, contact
    // flag and source.
    CallInfo local = CallApp.getDatabase(context).lookup(n);
    // With an empty normalized number or no contacts permission the contacts query is skipped, but
    // the same offline and community steps still run.
    if (n.isEmpty() ||
        context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
      BlocklistCache.applyOfflineInfo(context, local);
      CallBlockUtils.markCommunityListed(context, local);
      return local;
    }
    Uri lookup = Uri.withAppendedPath(
        ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(n));
    // Permission can be revoked between the check and the query; that SecurityException is
    // swallowed and the database record is returned without a contact name.
    try (Cursor c = context.getContentResolver().query(
        lookup, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
      if (c != null && c.moveToFirst()) {
        local.name   = c.getString(0);
        local.isContact = true;
        local.source = "contacts";
      }
    } catch (SecurityException ignored) {}
    BlocklistCache.applyOfflineInfo(context, local);
    CallBlockUtils.markCommunityListed(context, local);
    return local;
  }

  public String getCountry() {
    // Falls back to IL when no country was saved; this value drives normalization and the +972
    // variant in suggest.
    return ((Context) target).getSharedPreferences("settings", Context.MODE_PRIVATE).getString("country", "IL");
  }
  /**
   * 10 MiB, that is 10,485,760 bytes, compared with the UTF-8 encoded export.
   */
  static final int SPAM_EXPORT_LIMIT = 10 * 1024 * 1024;

  public List<CallInfo> suggest(String input) {
    String cleaned = AppUtils.cleanNumber(input);
    // Fewer than three digits, not counting plus signs, gives no suggestions; "+12" counts as two.
    if (cleaned.replace("+", "").length() < 3) return Collections.emptyList();
    // Insertion order keeps contact matches ahead of database hits, and keying by number drops
    // duplicates.
    LinkedHashMap<String, CallInfo> merged = new LinkedHashMap<>();
    for (CallInfo entry : searchContacts(cleaned)) {
      merged.putIfAbsent(entry.number, entry);
      if (merged.size() >= 3) break;
    }
    String country = getCountry(), variant = AppUtils.cleanNumber(cleaned);
    // Also search the international form of a local Israeli number.
    if (!variant.isEmpty() && country.equals("IL") && variant.startsWith("0") && variant.length() >= 3)
      variant = "+972" + variant.substring(1);
    // Each break only leaves the loop it is in, so the map can grow past three entries; the
    // subList at the end trims the result to the first three.
    for (String q : new String[]{cleaned, variant}) {
      for (CallInfo entry : CallApp.getDatabase((Context) target).search(q)) {
        merged.putIfAbsent(entry.number, entry);
        if (merged.size() >= 3) break;
      }
    }
    return new ArrayList<>(merged.values()).subList(0, Math.min(3, merged.size()));
  }

  public ArrayList<CallInfo> searchContacts(String query) {
    ArrayList<CallInfo> out = new ArrayList<>();
    Context context = (Context) target;
    if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return out;
    String[] proj = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                     ContactsContract.CommonDataKinds.Phone.NUMBER};
    Set<String> seen = new HashSet<>();
    // A blank query lists every phone row, otherwise the filter URI matches on the query; rows
    // come sorted by display name with locale collation.
    try (Cursor c = context.getContentResolver().query(query.trim().isEmpty()
        ? ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        : Uri.withAppendedPath(
            ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
            Uri.encode(query)),
        proj, null, null,
        proj[0] + " COLLATE LOCALIZED ASC")) {
      // Stops at 250 results; numbers that normalize to empty or repeat an earlier one are
      // skipped, so one number stored in two formats appears once.
      while (c != null && c.moveToNext() && out.size() < 250) {
        String n = AppUtils.normalizeNumber(c.getString(1), getCountry());
        if (n.isEmpty() || !seen.add(n)) continue;
        // Each result starts from the database record so stored flags carry over, then takes the
        // contact name.
        CallInfo ci = CallApp.getDatabase(context).lookup(n);
        ci.name = c.getString(0); ci.source = "contacts"; ci.isContact = true;
        out.add(ci);
      }
    } catch (SecurityException ignored) {}
    return out;
  }

  public int[] saveSenders(ArrayList<SenderEntry> items) {
    CallDatabase db = (CallDatabase) target;
    SQLiteDatabase write = db.getWritableDatabase();
    int added = 0, updated = 0;
    // If an item is invalid or the row cap is exceeded, the code throws before
    // setTransactionSuccessful, so endTransaction rolls back every insert from this call.
    write.beginTransaction();
    try {
      for (SenderEntry item : items) {
        item = SenderEntry.fromRow(item.name, item.source);
        if (item == null) throw new IllegalArgumentException("Invalid sender");
        String src = item.source, name = item.name;
        SenderEntry existing = findSender(name);
        // The existing row is checked before this insert, which gives the returned pair {added,
        // updated}.
        if (existing == null) added++; else updated++;
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("search_name", name.toLowerCase(Locale.ROOT));
        // An empty source keeps the existing row's source instead of clearing it.
        cv.put("source", src.isEmpty() && existing != null ? existing.source : src);
        write.insertWithOnConflict("sms_senders", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
      }
      // The 50,000 cap is checked after all inserts, so the whole batch must fit.
      if (db.count("sms_senders") > 50_000) throw new IllegalArgumentException("Too many senders");
      write.setTransactionSuccessful();
    } finally { write.endTransaction(); }
    return new int[]{added, updated};
  }

  public SenderEntry findSender(String name) {
    // The name goes through fromRow first, so the lookup uses the form saveSenders stores; an
    // invalid name returns null without querying.
    SenderEntry sender = SenderEntry.fromRow(name, "");
    if (sender == null) return null;
    try (Cursor c = ((CallDatabase) target).getReadableDatabase().rawQuery(
        "SELECT name,source FROM sms_senders WHERE name=?", new String[]{sender.name})) {
      return c.moveToFirst() ? SenderEntry.fromRow(c.getString(0), c.getString(1)) : null;
    }
  }

  public byte[] exportSpamCsv() throws IOException {
    // Starts with a UTF-8 byte order mark and a header; lines end in CRLF and every row gets the
    // category spam.
    StringBuilder csv = new StringBuilder("\uFEFFname,category,source\r\n");
    try (Cursor c = ((CallDatabase) target).getReadableDatabase().rawQuery(
        "SELECT name,source FROM sms_senders ORDER BY name", null)) {
      while (c.moveToNext())
        csv.append(csvEscape(c.getString(0))).append(",spam,")
           .append(csvEscape(c.getString(1))).append("\r\n");
    }
    byte[] data = csv.toString().getBytes(StandardCharsets.UTF_8);
    // The size check runs on the fully encoded bytes, so an oversized export fails whole instead
    // of being cut short.
    if (data.length > SPAM_EXPORT_LIMIT) throw new IOException("file_too_large");
    return data;
  }

  public static String csvEscape(String value) {
    // Prefix formula-like values so spreadsheets do not evaluate them.
    if (value.matches("^[=+@\\-].*")) value = "\t" + value;
    // Wraps the value in double quotes and doubles inner quotes, so a"b becomes "a""b".
    return "\"" + value.replace("\"", "\"\"") + "\"";
  }
}
