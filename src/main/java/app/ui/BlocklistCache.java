/*
 * Keeps an offline SQLite copy of a community phone-number blocklist plus the user's personal
 * whitelist and blacklist, and answers call lookups against it. sync downloads three JSON files,
 * and importData replaces or patches the tables inside one transaction through importNumbers and
 * importPersonal; applyOfflineInfo later reads those tables to mark a CallInfo. Sync timing is
 * kept both in the metadata table and in the "phoneblock-limits" preferences, and getStatus takes
 * the later value of each pair, so wiping the database does not reset the limits. The static lock
 * serializes clearData with the import step of sync, and syncRunning lets only one sync run at a
 * time.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BlocklistCache extends SQLiteOpenHelper {
    /**
     * Single helper built lazily by getInstance with the application context.
     */
    public static BlocklistCache instance;
    /**
     * Set by sync with compareAndSet and cleared in its finally block; a second sync started
     * meanwhile fails with "Busy".
     */
    public static final AtomicBoolean syncRunning = new AtomicBoolean();
    /**
     * Held by clearData and by the import step of sync, so the tables are never wiped while
     * downloaded data is being written in.
     */
    public static final Object lock = new Object();

    public BlocklistCache(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Fills the offline fields of info, leaving it untouched when PhoneBlock or the offline
     * setting (on by default) is off, the number is not E.164, no list was ever imported, or the
     * number matches a whitelist entry.
     */
    public static void applyOfflineInfo(Context context, CallInfo info) {
        if (!CallBlockUtils.isPhoneBlockEnabled(context) || !context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("phoneblock_offline", true)) {
            return;
        }
        String phone = info.number;
        if (!AppUtils.isE164(phone)) {
            return;
        }
        SQLiteDatabase database = getInstance(context).getReadableDatabase();
        long time = getMetadata(database, "updated", 0L);
        // updated stays 0 until the first successful import, and kind 1 (whitelist) takes
        // precedence over any blacklist or community result.
        if (time == 0L || hasKindMatch(database, phone, 1)) {
            return;
        }
        // Kind 2 is the personal blacklist; this flag is set even when the community query below
        // finds no row.
        info.blacklisted = hasKindMatch(database, phone, 2);
        int threshold = getThreshold(context);
        String[] arguments = {phone, String.valueOf(threshold)};
        // Only a community entry whose votes reach the user's threshold counts; with threshold 4,
        // a number stored with 3 votes returns no row and communityMatch stays unchanged.
        try (Cursor cursor = database.rawQuery("SELECT votes FROM numbers WHERE phone=? AND votes>=?", arguments)) {
            if (!cursor.moveToFirst()) {
                return;
            }
            info.communityMatch = true;
            info.votes = cursor.getInt(0);
            // listDate is the local calendar date of the last import, in ISO year-month-day form.
            info.listDate = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate().toString();
        }
    }

    /**
     * Wipes all three tables, but first copies last_full and next_attempt into preferences,
     * keeping whichever is later, so getStatus still sees the old limits after the metadata rows
     * are gone.
     */
    public static void clearData(Context context) {
        synchronized (lock) {
            SQLiteDatabase database = getInstance(context).getWritableDatabase();
            long full = getMetadata(database, "last_full", 0L);
            long attempt = getMetadata(database, "next_attempt", 0L);
            SharedPreferences limits = context.getSharedPreferences("phoneblock-limits", Context.MODE_PRIVATE);
            limits.edit()
                    .putLong("last_full", Math.max(full, limits.getLong("last_full", 0L)))
                    .putLong("next_attempt", Math.max(attempt, limits.getLong("next_attempt", 0L)))
                    .commit();
            // The three deletes run in one transaction, so a failure leaves the cache as it was.
            database.beginTransaction();
            try {
                database.delete("numbers", null, null);
                database.delete("personal", null, null);
                database.delete("metadata", null, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one helper; it uses schema version 1
     * and write-ahead logging, which lets readers such as applyOfflineInfo proceed while an import
     * writes.
     */
    public static synchronized BlocklistCache getInstance(Context context) {
        if (instance == null) {
            BlocklistCache cache = new BlocklistCache(context.getApplicationContext(), "phoneblock-offline.db", null, 1);
            cache.setWriteAheadLoggingEnabled(true);
            instance = cache;
        }
        return instance;
    }

    /**
     * Returns true when the personal table holds a row of the given kind for the exact number or
     * for any prefix entry ending in "*".
     */
    public static boolean hasKindMatch(SQLiteDatabase database, String phone, int kind) {
        List<String> arguments = new ArrayList<>();
        arguments.add(String.valueOf(kind));
        arguments.add(phone);
        // Also match stored prefix entries such as "+4930*"
        for (int length = 4; length <= phone.length(); length++) {
            // Prefixes start at 4 characters, the shortest prefix importPersonal accepts; for
            // "+49301" the arguments become kind, "+49301", "+493*", "+4930*", "+49301*".
            arguments.add(phone.substring(0, length) + "*");
        }
        // One placeholder for each argument after kind, so the IN list grows with the length of
        // the number.
        String selection = "SELECT 1 FROM personal WHERE kind=? AND phone IN ("
                + String.join(",", Collections.nCopies(arguments.size() - 1, "?")) + ") LIMIT 1";
        try (Cursor cursor = database.rawQuery(selection, arguments.toArray(new String[0]))) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Applies the downloaded files in a single transaction; any exception, including validation
     * errors thrown by the import helpers, rolls everything back and leaves the previous cache
     * intact.
     */
    public static void importData(Context context, File numbers, File whitelist, File blacklist, boolean fullSync, long since, long now) throws IOException {
        SQLiteDatabase database = getInstance(context).getWritableDatabase();
        database.beginTransaction();
        try {
            long oldVersion = getMetadata(database, "version", -1L);
            // An incremental file is only valid on top of the revision it was requested for; if
            // another import changed the version after getStatus read it, the patch is refused.
            if (!fullSync && oldVersion != since) {
                throw new IOException("Cache changed");
            }
            if (fullSync) {
                // A full sync starts from an empty numbers table, while an incremental one inserts
                // and deletes rows on top of the existing ones.
                database.delete("numbers", null, null);
            }
            long version = importNumbers(database, numbers);
            // The new revision must be non-negative and not older than the stored one; with no
            // stored revision oldVersion is -1, so any non-negative revision passes.
            if (version < oldVersion || version < 0L) {
                throw new IOException("Old revision");
            }
            // Personal lists are always replaced whole; the whitelist is imported after the
            // blacklist, so a number on both ends up as kind 1, because phone is the primary key
            // and the insert replaces.
            database.delete("personal", null, null);
            importPersonal(database, blacklist, 2);
            importPersonal(database, whitelist, 1);
            putMetadata(database, "version", version);
            putMetadata(database, "updated", now);
            // nextInt(0x36EE81) yields 0 to 3,600,000 ms, so the next attempt falls between 24 and
            // 25 hours after now.
            long delay = 86_400_000L + new SecureRandom().nextInt(0x36EE81);
            putMetadata(database, "next_attempt", now + delay);
            if (fullSync) {
                putMetadata(database, "last_full", now);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Streams the community list and returns its revision; rows are written as they are read, so a
     * later validation failure relies on the caller's transaction to undo them.
     */
    public static long importNumbers(SQLiteDatabase database, File source) throws IOException {
        long version = -1L;
        boolean numbersSeen = false;
        boolean versionSeen = false;
        int records = 0;
        try (JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(source), StandardCharsets.UTF_8));
             SQLiteStatement insert = database.compileStatement("INSERT OR REPLACE INTO numbers(phone,rating,votes) VALUES(?,?,?)");
             SQLiteStatement delete = database.compileStatement("DELETE FROM numbers WHERE phone=?")) {
            // Strict parsing rejects non-standard JSON such as unquoted names or comments.
            reader.setLenient(false);
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("version")) {
                    // Each of version and numbers must appear exactly once; other top-level keys
                    // are skipped, and their order does not matter.
                    if (versionSeen) {
                        throw new IOException("Duplicate revision");
                    }
                    version = reader.nextLong();
                    versionSeen = true;
                } else if (name.equals("numbers")) {
                    if (numbersSeen) {
                        throw new IOException("Duplicate list");
                    }
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // The cap counts every record, deletions included; record 300,001 aborts
                        // the whole import.
                        if (++records > 300_000) {
                            throw new IOException("Too many records");
                        }
                        String phone = null;
                        String rating = null;
                        // votes starts at -1, so a record without a votes field fails validation
                        // below.
                        long votes = -1L;
                        Set<String> fields = new HashSet<>();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String field = reader.nextName();
                            // A repeated key inside one record is rejected rather than letting the
                            // last value win.
                            if (!fields.add(field)) {
                                throw new IOException("Duplicate field");
                            }
                            switch (field) {
                                case "phone":
                                    phone = reader.nextString();
                                    break;
                                case "rating":
                                    // rating may be JSON null, which leaves it null; that is
                                    // accepted only when the record turns out to be a deletion.
                                    if (reader.peek() == JsonToken.NULL) {
                                        reader.nextNull();
                                    } else {
                                        rating = reader.nextString();
                                    }
                                    break;
                                case "votes":
                                    votes = reader.nextLong();
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }
                        reader.endObject();
                        // Phones must be "+" and 7 to 15 digits with no leading zero, and votes
                        // must lie within 0 to 1,000,000.
                        if (phone == null || !phone.matches("\\+[1-9][0-9]{6,14}")
                                || votes < 0L || votes > 1_000_000L) {
                            throw new IOException("Invalid record");
                        }
                        // Entries without votes or rated legitimate are removed from the cache
                        if (votes == 0L || "A_LEGITIMATE".equals(rating)) {
                            delete.bindString(1, phone);
                            delete.executeUpdateDelete();
                        } else if (!Arrays.asList("B_MISSED", "C_PING", "D_POLL", "E_ADVERTISING",
                                "F_GAMBLE", "G_FRAUD", "C_POLL").contains(rating)) {
                            throw new IOException("Invalid rating");
                        } else {
                            insert.bindString(1, phone);
                            insert.bindString(2, rating);
                            insert.bindLong(3, votes);
                            insert.executeInsert();
                        }
                    }
                    reader.endArray();
                    numbersSeen = true;
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Checking END_DOCUMENT after the closing brace rejects any content trailing the
            // object.
            if (!numbersSeen || !versionSeen || reader.peek() != JsonToken.END_DOCUMENT) {
                throw new IOException("Incomplete list");
            }
        }
        return version;
    }

    /**
     * Reads a personal list and stores each phone with the given kind; same strict structure as
     * importNumbers, but at most 20,000 entries per file, unknown keys skipped and exactly one
     * numbers array required.
     */
    public static void importPersonal(SQLiteDatabase database, File source, int kind) throws IOException {
        boolean listSeen = false;
        int count = 0;
        try (JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(source), StandardCharsets.UTF_8));
             SQLiteStatement insert = database.compileStatement("INSERT OR REPLACE INTO personal(phone,kind) VALUES(?,?)")) {
            reader.setLenient(false);
            reader.beginObject();
            while (reader.hasNext()) {
                if (!reader.nextName().equals("numbers")) {
                    reader.skipValue();
                    continue;
                }
                if (listSeen) {
                    throw new IOException("Duplicate personal list");
                }
                reader.beginArray();
                while (reader.hasNext()) {
                    if (++count > 20_000) {
                        throw new IOException("Too many personal entries");
                    }
                    String phone = null;
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (!reader.nextName().equals("phone")) {
                            reader.skipValue();
                        } else if (phone != null) {
                            throw new IOException("Duplicate phone");
                        } else {
                            phone = reader.nextString();
                        }
                    }
                    reader.endObject();
                    // Allows "+" and 3 to 15 digits with an optional trailing "*" marking a prefix
                    // entry, which hasKindMatch matches by expanding the looked-up number.
                    if (phone == null || !phone.matches("\\+[1-9][0-9]{2,14}\\*?")) {
                        throw new IOException("Invalid personal entry");
                    }
                    insert.bindString(1, phone);
                    insert.bindLong(2, kind);
                    insert.executeInsert();
                }
                reader.endArray();
                listSeen = true;
            }
            reader.endObject();
            if (!listSeen || reader.peek() != JsonToken.END_DOCUMENT) {
                throw new IOException("Incomplete personal list");
            }
        }
    }

    /**
     * Returns the stored value for name, or fallback when no row exists.
     */
    public static long getMetadata(SQLiteDatabase database, String name, long fallback) {
        String[] arguments = {name};
        try (Cursor cursor = database.rawQuery("SELECT value FROM metadata WHERE name=?", arguments)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : fallback;
        }
    }

    public static void putMetadata(SQLiteDatabase database, String name, long value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // name is the primary key, so CONFLICT_REPLACE overwrites an existing value.
        database.insertWithOnConflict("metadata", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static int getThreshold(Context context) {
        int value = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("phoneblock_threshold", 4);
        // Values outside the offered set fall back to 4; a stored 5, for example, yields 4.
        return Arrays.asList(2, 4, 10, 20, 50, 100).contains(value) ? value : 4;
    }

    /**
     * Builds a status snapshot from metadata and preferences, taking the later value of each sync
     * limit from the two stores.
     */
    public static PhoneBlockStatus getStatus(Context context, long now) {
        SQLiteDatabase database = getInstance(context).getReadableDatabase();
        long version = getMetadata(database, "version", -1L);
        long start = getMetadata(database, "updated", 0L);
        SharedPreferences limits = context.getSharedPreferences("phoneblock-limits", Context.MODE_PRIVATE);
        long fullSync = Math.max(getMetadata(database, "last_full", 0L), limits.getLong("last_full", 0L));
        long nextAttempt = Math.max(getMetadata(database, "next_attempt", 0L), limits.getLong("next_attempt", 0L));
        // A full download is due without a cached list or 31 days after the last one
        boolean fullSyncDue = version < 0L || now - fullSync >= 2_678_400_000L;
        // Here a full sync has been recorded but no list is cached, as after clearData; the next
        // attempt moves to at least 31 days after that full sync, so a cache cleared 5 days after
        // one still waits 26 more days.
        if (version < 0L && fullSync > 0L) {
            nextAttempt = Math.max(nextAttempt, fullSync + 2_678_400_000L);
        }
        String[] arguments = {String.valueOf(getThreshold(context))};
        // Counts entries at or above the threshold, and separately how many of those start with
        // +972; an aggregate always returns one row, so moveToFirst needs no check.
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*),COALESCE(SUM(CASE WHEN phone LIKE '+972%' THEN 1 ELSE 0 END),0) FROM numbers WHERE votes>=?", arguments)) {
            cursor.moveToFirst();
            return new PhoneBlockStatus(version, start, nextAttempt, cursor.getInt(0), cursor.getInt(1), fullSyncDue);
        }
    }

    /**
     * Downloads and imports the lists; throws IllegalStateException when PhoneBlock is off, and
     * IOException "Busy" when another sync holds syncRunning.
     */
    public static void sync(Context context) throws IOException, GeneralSecurityException {
        if (!CallBlockUtils.isPhoneBlockEnabled(context)) {
            throw new IllegalStateException("Disconnected");
        }
        if (!syncRunning.compareAndSet(false, true)) {
            throw new IOException("Busy");
        }
        File list = null;
        File white = null;
        File black = null;
        try {
            long now = System.currentTimeMillis();
            PhoneBlockStatus window = getStatus(context, now);
            // nextAttemptMillis is compared with now, so a sync started before that time is refused.
            if (now < window.nextAttemptMillis) {
                throw new CsvException("Sync cooldown");
            }
            // Captured now for the comparison made under lock after the downloads.
            String account = context.getSharedPreferences("phoneblock-private", Context.MODE_PRIVATE).getString("token", "");
            SharedPreferences limits = context.getSharedPreferences("phoneblock-limits", Context.MODE_PRIVATE);
            // A one-hour limit is committed before any download, so a failing or interrupted sync
            // cannot be retried at once; if it cannot be stored, the sync stops.
            if (!limits.edit().putLong("next_attempt", now + 3_600_000L).commit()) {
                throw new IOException("Cannot persist sync limit");
            }
            list = File.createTempFile("phoneblock-list-", ".json", context.getCacheDir());
            white = File.createTempFile("phoneblock-white-", ".json", context.getCacheDir());
            black = File.createTempFile("phoneblock-black-", ".json", context.getCacheDir());
            // An incremental request asks for changes since the cached revision, which importData
            // then checks against the stored version.
            String range = window.fullSyncDue ? "" : "&since=" + window.version;
            CallBlockUtils.downloadToFile(context, "blocklist?format=json" + range, list, 0x2000000);
            CallBlockUtils.downloadToFile(context, "whitelist?format=json", white, 0x400000);
            CallBlockUtils.downloadToFile(context, "blacklist?format=json", black, 0x400000);
            synchronized (lock) {
                // Discard the downloads if the account was disconnected or switched meanwhile
                if (!CallBlockUtils.isPhoneBlockEnabled(context) || !account.equals(context.getSharedPreferences("phoneblock-private", Context.MODE_PRIVATE).getString("token", ""))) {
                    throw new IOException("Account changed");
                }
                // The import runs under lock, so clearData cannot wipe the tables in the middle of
                // it.
                importData(context, list, white, black, window.fullSyncDue, window.version, now);
                // On success the preference limit is replaced with a fresh 24 to 25 hour window,
                // drawn separately from the one importData stored in metadata.
                SharedPreferences.Editor editor = limits.edit()
                        .putLong("next_attempt", now + 86_400_000L + new SecureRandom().nextInt(0x36EE81));
                if (window.fullSyncDue) {
                    editor.putLong("last_full", now);
                }
                if (!editor.commit()) {
                    throw new IOException("Cannot persist sync limit");
                }
            }
            getStatus(context, now);
        } catch (HttpStatusException failure) {
            // A 429 response moves the next attempt at least 24 hours out, or to failure.resumeAt
            // if that is later, before the exception is rethrown.
            if (failure.responseCode == 429) {
                long retryAt = Math.max(System.currentTimeMillis() + 86_400_000L, failure.resumeAt);
                context.getSharedPreferences("phoneblock-limits", Context.MODE_PRIVATE)
                        .edit()
                        .putLong("next_attempt", retryAt)
                        .commit();
            }
            throw failure;
        } finally {
            // Temporary files and the busy flag are released on every exit path, including the
            // early cooldown throw.
            if (list != null) {
                list.delete();
            }
            if (white != null) {
                white.delete();
            }
            if (black != null) {
                black.delete();
            }
            syncRunning.set(false);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // phone is the primary key of numbers and personal, which makes INSERT OR REPLACE an
        // upsert; the votes index serves the votes>=? queries.
        database.execSQL("CREATE TABLE numbers(phone TEXT PRIMARY KEY,rating TEXT NOT NULL,votes INTEGER NOT NULL)");
        database.execSQL("CREATE INDEX number_votes ON numbers(votes)");
        database.execSQL("CREATE TABLE personal(phone TEXT PRIMARY KEY,kind INTEGER NOT NULL)");
        database.execSQL("CREATE TABLE metadata(name TEXT PRIMARY KEY,value INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Opening the database with a higher schema version fails here.
        throw new IllegalStateException("Unsupported cache version");
    }
}
