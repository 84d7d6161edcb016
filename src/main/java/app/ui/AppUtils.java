/*
 * Static helpers for screening calls. They normalize typed phone numbers to E.164 and format them
 * for display, decide whether a call is blocked or alerted, and pick which warning text a set of
 * matched sections gets. They also prepare mono audio by resampling to 16 kHz, picking speech-like
 * windows and writing 16-bit WAV data. exportBackup writes personal records, SMS senders and
 * chosen settings as JSON within the limits parseBackup enforces, and insertRecords stores a
 * records array in one transaction. The synchronized greeting methods share the class lock, so
 * they never interleave with each other, and all visible text comes from localize, which throws
 * for keys it lacks.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AtomicFile;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import com.renmelio.call369.MainActivity;
import com.renmelio.call369.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use it through the class name; the synchronized static
 * methods below all lock the same class object, which makes greeting checks, reads and deletes run
 * one at a time.
 */
public abstract class AppUtils {

    /**
     * Cuts fixed windows of 64600 samples spread evenly over the clip and keeps only those that
     * look like steady, unclipped sound, returning them in time order. Samples are expected in the
     * -1..1 range, since the clipping test compares against 0.99.
     */
    public static ArrayList<float[]> extractSpeechWindows(float[] audio) {
        ArrayList<float[]> windows = new ArrayList<>();
        // At most five windows, and only as many as whole windows fit: 200000 samples give min(5,
        // 3) = 3, while 129199 samples give 1.
        int count = Math.min(5, audio.length / 64600);
        // A single window cannot be spaced with the (count - 1) divisor below, so clips shorter
        // than 129200 samples return an empty list rather than dividing by zero.
        if (count < 2) return windows;
        for (int windowIndex = 0; windowIndex < count; windowIndex++) {
            // Spreads starts evenly so the first window begins at sample 0 and the last ends
            // exactly at the final sample; the long cast keeps windowIndex times the span from
            // overflowing int. For 200000 samples and 3 windows the starts are 0, 67700 and
            // 135400. Because count never exceeds length / 64600, the spacing is at least 64600,
            // so windows never overlap.
            int start = (int) (((long) windowIndex * (audio.length - 64600)) / (count - 1));
            // Each window is a new array, so the returned windows are independent of the input and
            // the caller may modify them.
            float[] window = Arrays.copyOfRange(audio, start, start + 64600);
            if (window.length < 64600) continue;
            // Sum of squares over the whole window; it is also set to -1 as a marker when a
            // non-finite sample is found, which works because a real sum of squares is never
            // negative.
            double energy = 0;
            // activeFrames counts 320-sample frames loud enough to count as sound, totalFrames
            // counts every frame checked, and saturated counts single samples at or near full
            // scale.
            int activeFrames = 0, totalFrames = 0, saturated = 0;
            // Walks the window in 320-sample frames; 64600 is not a multiple of 320, so there are
            // 202 frames and the last one holds 280 samples.
            for (int offset = 0; offset < window.length; offset += 320) {
                // Clamps the last frame to the window end so it never reads past the array.
                int end = Math.min(window.length, offset + 320);
                double frameEnergy = 0;
                for (int i = offset; i < end; i++) {
                    float value = window[i];
                    // A NaN or infinite sample makes every energy figure meaningless, so the
                    // marker is set and the inner loop stops at once.
                    if (!Float.isFinite(value)) { energy = -1; break; }
                    frameEnergy += value * value;
                    // Counted per sample, not per frame, and compared later with 2% of the whole
                    // window.
                    if (Math.abs(value) >= 0.99) saturated++;
                }
                // Carries the marker out of the frame loop; without this the outer loop would keep
                // adding frame energy to -1 and could turn the marker positive again.
                if (energy < 0) break;
                energy += frameEnergy;
                totalFrames++;
                // Divides by the real frame length, 320 or 280 for the last frame, so the short
                // frame is not judged quieter than it is.
                double rms = Math.sqrt(frameEnergy / (end - offset));
                // A frame counts as active when its RMS exceeds 0.004: a frame of constant 0.005
                // samples has RMS 0.005 and counts, one of constant 0.003 does not.
                if (rms > 0.004) activeFrames++;
            }
            // Windows that held a non-finite sample are dropped without being added.
            if (energy < 0) continue;
            // RMS over all 64600 samples, the overall loudness used in the acceptance test.
            double overallRms = Math.sqrt(energy / window.length);
            // Keeps a window only when all three tests pass: overall RMS at least 0.005, at least
            // 45% active frames (with 202 frames that means 91 or more, since 202 × 0.45 = 90.9),
            // and fewer than 1292 saturated samples, which is 2% of 64600.
            if (overallRms >= 0.005 && activeFrames >= totalFrames * 0.45 && saturated < window.length * 0.02) {
                windows.add(window);
            }
        }
        // May be empty when the clip is too short or every window fails a test, so callers must
        // handle an empty list.
        return windows;
    }

    /**
     * Writes a complete RIFF/WAVE file: a 44-byte header for 16 kHz mono 16-bit PCM followed by
     * one little-endian sample per input float. The header rate is fixed, so input should already
     * be at 16 kHz, for example from resampleTo16k.
     */
    public static void writeWav(float[] samples, OutputStream output) throws IOException {
        // Wraps the caller's stream without closing it; the caller keeps ownership and must close
        // the output itself.
        DataOutputStream out = new DataOutputStream(output);
        out.writeBytes("RIFF");
        // RIFF chunk size is the file length minus the 8 bytes of the tag and this field: 36
        // header bytes plus 2 bytes per sample. For 16000 samples that is 36 + 32000 = 32036.
        writeLittleEndian(out, 36 + samples.length * 2, 4);
        // Form type followed by the fmt chunk tag, whose trailing space is part of the four-byte
        // tag.
        out.writeBytes("WAVEfmt ");
        // Length of the fmt chunk body that follows, 16 bytes for plain PCM.
        writeLittleEndian(out, 16, 4);
        // Audio format 1, uncompressed PCM.
        writeLittleEndian(out, 1, 2);
        // One channel.
        writeLittleEndian(out, 1, 2);
        // 16000 samples per second.
        writeLittleEndian(out, 16000, 4);
        // Byte rate = sample rate × channels × bytes per sample = 16000 × 1 × 2 = 32000; it must
        // change together with the rate or the sample size.
        writeLittleEndian(out, 32000, 4);
        // Block align: bytes per sample frame, 1 channel × 2 bytes.
        writeLittleEndian(out, 2, 2);
        // Bits per sample.
        writeLittleEndian(out, 16, 2);
        out.writeBytes("data");
        // Data chunk length in bytes, two per sample; it must agree with the RIFF size written
        // earlier.
        writeLittleEndian(out, samples.length * 2, 4);
        for (float sample : samples) {
            // Clamps out-of-range input so the scaled value fits a signed 16-bit sample; 1.5
            // becomes 1 and -2 becomes -1.
            float value = Math.max(-1f, Math.min(1f, sample));
            // Scales by 32767 and rounds: 1.0 gives 32767, -1.0 gives -32767 and 0.5 gives 16384
            // (16383.5 rounded up). The low two bytes of that int are the two's-complement sample.
            writeLittleEndian(out, Math.round(value * Short.MAX_VALUE), 2);
        }
        // Pushes buffered bytes to the caller's stream before returning, so the data is complete
        // even though the stream stays open.
        out.flush();
    }

    /**
     * Appends a warning card to root, headed by the alert_next text in the danger color with the
     * text of nextKey beneath it, unless the user turned warning text off.
     */
    public static void addWarningNote(Activity activity, ThemeViews theme, LinearLayout root, String nextKey) {
        // Reads the warning_text flag from the settings preferences; a missing value counts as on,
        // the same default the switch in showAlertOptions starts from, so the note shows until the
        // user turns it off.
        if (!activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("warning_text", true))
            return;
        LinearLayout block = theme.createCard();
        DialogHelper.addRow(block, theme.createText(localize(activity, "alert_next"), 16, theme.dangerColor, true), theme, 10);
        // nextKey goes straight to localize, so it must be one of its keys or an
        // IllegalArgumentException is thrown before anything is added.
        block.addView(theme.createText(localize(activity, nextKey), 15, theme.textColor, false));
        // The card joins root only after both texts are built, so a failure above leaves root
        // unchanged.
        root.addView(block);
    }

    /**
     * Checks strict E.164 shape: a plus, a first digit 1-9, then 6 to 14 more digits, 7 to 15
     * digits in all. No spaces or separators are allowed, so input must be normalized first.
     */
    public static boolean isE164(String number) {
        // null is rejected before matching. '+972501234567' passes; '0501234567' (no plus),
        // '+0501234567' (leading zero) and '+12345' (five digits) fail.
        return number != null && number.matches("\\+[1-9][0-9]{6,14}");
    }

    /**
     * Strips separators from a typed number and keeps its digits and an optional leading plus,
     * applying no country rules; returns an empty string for anything it cannot accept.
     */
    public static String cleanNumber(String raw) {
        // Null or longer than 80 characters is refused before any parsing, which bounds the work
        // done on pasted text.
        if (raw == null || raw.length() > 80) return "";
        StringBuilder value = new StringBuilder();
        // Leading and trailing whitespace is dropped first; inner whitespace is skipped by the
        // whitespace test below.
        for (char ch : raw.trim().toCharArray()) {
            // Character.isDigit also accepts non-ASCII decimal digits and Character.digit gives
            // each its 0-9 value, so digits from other scripts come out as ASCII. A plus is kept
            // only before the first digit; a later plus, a letter or any character outside the
            // listed separators (parentheses, dash, dot, slash and the Unicode bidi marks) rejects
            // the whole input.
            if (Character.isDigit(ch)) value.append(Character.digit(ch, 10));
            else if (ch == '+' && value.length() == 0) value.append(ch);
            else if (!Character.isWhitespace(ch) && "()-./\u200e\u200f\u202a\u202b\u202c".indexOf(ch) < 0) return "";
        }
        String normalized = value.toString();
        // A leading international 00 becomes a plus: '00442071234567' turns into '+442071234567'.
        if (normalized.startsWith("00")) normalized = "+" + normalized.substring(2);
        // Only an optional plus and 1 to 15 digits survive; a lone plus, an empty result or 16
        // digits give an empty string. Unlike isE164 this still allows leading zeros, so ' (050)
        // 123-4567 ' returns '0501234567'.
        if (!normalized.matches("\\+?[0-9]{1,15}")) return "";
        return normalized;
    }

    /**
     * Prepares free text for storage and single-line display: control characters and bidi
     * formatting characters become spaces, the result is trimmed and then cut to maxLength
     * characters; null gives an empty string.
     */
    public static String sanitizeText(String raw, int maxLength) {
        if (raw == null) return "";
        // \p{Cntrl} covers ASCII control characters such as newline and tab, U+202A-202E are bidi
        // embeddings and overrides, and U+2066-2069 are bidi isolates. Replacing rather than
        // deleting keeps words apart, so a newline between two words becomes a space.
        String clean = raw.replaceAll("[\\p{Cntrl}\\u202A-\\u202E\\u2066-\\u2069]", " ").trim();
        // Truncation counts UTF-16 chars after trimming, so a 120-character name with maxLength
        // 100 keeps its first 100 characters.
        return clean.substring(0, Math.min(clean.length(), maxLength));
    }

    /**
     * Removes both the saved greeting and any pending recording; delete results are ignored, so a
     * missing file is not an error.
     */
    public static synchronized void clearGreeting(Context context) {
        // AtomicFile.delete removes the base file and also its backup copy, which a plain
        // File.delete would leave behind.
        new AtomicFile(greetingFile(context)).delete();
        // The pending file lives in the cache directory, apart from the saved greeting, and is
        // cleared here too so no unfinished recording survives.
        pendingGreetingFile(context).delete();
    }

    /**
     * Adds spaces to Israeli numbers in E.164 form for display; any other string comes back
     * unchanged, and null becomes an empty string.
     */
    public static String formatIsraeliNumber(String number) {
        if (number == null) return "";
        // '+9725' then 8 digits, 13 characters: '+972501234567' splits at indexes 4-6, 6-9 and 9
        // to the end into '+972 50 123 4567'.
        if (number.matches("\\+9725[0-9]{8}")) return "+972 " + number.substring(4, 6) + " " + number.substring(6, 9) + " " + number.substring(9);
        // '+972', then one of 2, 3, 4, 8 or 9, then 7 digits, 12 characters: '+97231234567'
        // becomes '+972 3 123 4567'. matches is anchored, so a longer or shorter number falls
        // through.
        if (number.matches("\\+972[23489][0-9]{7}")) return "+972 " + number.substring(4, 5) + " " + number.substring(5, 8) + " " + number.substring(8);
        // Non-matching input, such as '+12025550100' or a short code, is shown as stored.
        return number;
    }

    /**
     * Treats the greeting as present only when the saved file is a regular file larger than 128
     * bytes; an empty or tiny file counts as no greeting.
     */
    public static synchronized boolean hasGreeting(Context context) {
        File file = greetingFile(context);
        // isFile is false for a missing path or a directory, and the length is read only after
        // that test passes.
        return file.isFile() && file.length() > 128;
    }

    /**
     * Serializes the personal table, the SMS sender list and selected settings as pretty-printed
     * UTF-8 JSON that parseBackup accepts: same format tag, a version it allows, at most 50000
     * entries per list and at most 10 MiB. A passed limit throws JSONException, so no partial
     * backup is returned.
     */
    public static byte[] exportBackup(CallDatabase database, SharedPreferences prefs) throws JSONException {
        JSONArray records = new JSONArray();
        // Column order must match the indexes read below: 0 number, 1 name, 2-4 the blocked,
        // allowed and favorite flags, 5 note, 6 tag, 7 reported. Sorting by number keeps exports
        // of the same data identical, and try-with-resources closes the cursor even when a limit
        // throws.
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT number,name,blocked,allowed,favorite,note,tag,reported FROM personal ORDER BY number", null)) {
            while (cursor.moveToNext()) {
                // The check runs before each add, so the array holds at most 50000 records, the
                // same count parseBackup accepts.
                if (records.length() >= 50000) throw new JSONException("Too many records");
                // Integer flag columns become JSON booleans, any nonzero value being true;
                // parseBackup rejects flags that are not booleans, and insertRecords writes them
                // back as 1 or 0.
                records.put(new JSONObject().put("number", cursor.getString(0)).put("name", cursor.getString(1)).put("blocked", cursor.getInt(2) != 0).put("allowed", cursor.getInt(3) != 0).put("favorite", cursor.getInt(4) != 0).put("note", cursor.getString(5)).put("tag", cursor.getString(6)).put("reported", cursor.getInt(7) != 0));
            }
        }
        JSONArray senders = new JSONArray();
        // Sender names and sources come out sorted by name, with the same 50000 cap as records.
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT name,source FROM sms_senders ORDER BY name", null)) {
            while (cursor.moveToNext()) {
                if (senders.length() >= 50000) throw new JSONException("Too many senders");
                senders.put(new JSONObject().put("name", cursor.getString(0)).put("source", cursor.getString(1)));
            }
        }
        // The format tag and version 4 are what parseBackup checks first; it accepts versions 1 to
        // 4, so raising this number needs that check updated too.
        JSONObject root = new JSONObject().put("format", "call369-personal").put("version", 4).put("records", records).put("sms_senders", senders);
        // Two-space indenting keeps the file readable; the size limit is measured on the UTF-8
        // bytes, not on the character count.
        byte[] backup = root.toString(2).getBytes(StandardCharsets.UTF_8);
        // 10 MiB, 10485760 bytes, the same cap parseBackup uses when reading, so an oversized
        // export fails here instead of at import.
        if (backup.length > 10 * 1024 * 1024) throw new JSONException("Too large");
        // Parses the just-written text back into a new object, so the records and senders in the
        // final file are exactly what a reader will get from this text.
        JSONObject validatedRoot = new JSONObject(new String(backup, StandardCharsets.UTF_8));
        JSONObject settings = new JSONObject();
        // getAll returns every stored preference; only keys listed in the CallBlockUtils key
        // groups are copied below, so other preferences stay out of the backup.
        Map<String, ?> saved = prefs.getAll();
        // Values are copied as stored, whatever their type, and pass through sanitizeSettings
        // afterwards.
        for (String[] group : new String[][]{CallBlockUtils.flagKeys, CallBlockUtils.scheduleKeys, CallBlockUtils.settingKeys})
            for (String key : group)
                if (saved.containsKey(key)) settings.put(key, saved.get(key));
        // Speed-dial slots 2 to 9 are read through CallBlockUtils.getSpeedDial rather than copied
        // raw, and only for slots that have a stored value.
        for (int speedKey = 2; speedKey <= 9; speedKey++)
            if (saved.containsKey("speed_" + speedKey)) settings.put("speed_" + speedKey, CallBlockUtils.getSpeedDial(prefs, speedKey));
        // Settings go through CallBlockUtils.sanitizeSettings, the same call parseBackup applies
        // on import.
        validatedRoot.put("settings", CallBlockUtils.sanitizeSettings(settings));
        // Serialized again because the settings added to the size; the second check keeps the
        // final file within the 10 MiB import cap.
        backup = validatedRoot.toString(2).getBytes(StandardCharsets.UTF_8);
        if (backup.length > 10 * 1024 * 1024) throw new JSONException("Too large");
        return backup;
    }

    /**
     * Chooses the warning text key for a list of matched phrases: the highest-priority section
     * found among the hits decides, regardless of where it sits in the list.
     */
    public static String alertKeyFor(List<ListItem> hits) {
        // Priority order, highest first; moving a key changes which warning wins when several
        // sections match.
        String[] order = {"hospital", "police_settlement", "family", "otp", "remote_access", "safe_account", "cash_courier", "payment"};
        // Outer loop over priorities, inner over hits, so the first priority present anywhere
        // wins: hits from 'payment' and 'otp' give 'alert_code' because otp comes first. otp maps
        // to alert_code, remote_access to alert_remote, hospital, police_settlement and family to
        // alert_family, and safe_account, cash_courier and payment to alert_money.
        for (String key : order) for (ListItem hit : hits) if (hit.section.name.equals(key))
            return key.equals("otp") ? "alert_code" : key.equals("remote_access") ? "alert_remote" : key.equals("hospital") || key.equals("police_settlement") || key.equals("family") ? "alert_family" : "alert_money";
        // An empty list, or hits only from sections outside the order, gives the general key.
        // Every key returned here has a case in localize.
        return "alert_general";
    }

    /**
     * Returns the dial prefix for a country: fixed values for IL and US, otherwise the supplied
     * value when it is a plus and 1 to 4 digits with no leading zero, else an empty string.
     */
    public static String countryDialCode(String country, String value) {
        // IL and US ignore value entirely.
        if (country.equals("IL")) return "+972";
        if (country.equals("US")) return "+1";
        // For country 'FR', '+33' is returned, while '+033', '33' and '+12345' give an empty
        // string; a null value also gives an empty string.
        return value != null && value.matches("\\+[1-9][0-9]{0,3}") ? value : "";
    }

    /** True for null, empty or any value that is not a complete E.164 number. */
    public static boolean isInvalidNumber(String number) {
        // Input must already be normalized: a local form such as '0501234567' counts as invalid
        // because it has no plus.
        return number == null || number.isEmpty() || !isE164(number);
    }

    /**
     * Adds one 'label: value' row in the on-accent color at text size 12; the label is localized
     * and the value is shown exactly as passed.
     */
    public static void addLabeledLine(MainActivity activity, ThemeViews theme, LinearLayout root, String labelKey, String value) {
        DialogHelper.addRow(root, theme.createText(localize(activity, labelKey) + ": " + value, 12, theme.onAccentColor, false), theme, 7);
    }

    /**
     * Writes the low count bytes of value, least significant first, as the WAV format requires;
     * writeByte keeps only the low 8 bits of each shifted value.
     */
    public static void writeLittleEndian(DataOutputStream out, int value, int count) throws IOException {
        // For 32036 (0x7D24) with count 4 the bytes are 0x24, 0x7D, 0x00, 0x00; for a sample of
        // -32767 with count 2 they are 0x01, 0x80, the 16-bit two's-complement form.
        for (int i = 0; i < count; i++) out.writeByte(value >>> (8 * i));
    }

    /** Converts a user-entered phone number to E.164 using the selected country/local rules. */
    public static String normalizeNumber(String raw, String country) {
        // Null or over 80 characters gives an empty string before any parsing.
        if (raw == null || raw.length() > 80) return "";
        StringBuilder value = new StringBuilder();
        for (char ch : raw.trim().toCharArray()) {
            // Same rules as cleanNumber: Unicode digits become ASCII, a plus is kept only before
            // the first digit, and any character other than whitespace and the listed separators
            // makes the whole input invalid.
            if (Character.isDigit(ch)) value.append(Character.digit(ch, 10));
            else if (ch == '+' && value.length() == 0) value.append(ch);
            else if (!Character.isWhitespace(ch) && "()-./\u200e\u200f\u202a\u202b\u202c".indexOf(ch) < 0) return "";
        }
        String normalized = value.toString();
        // International 00 becomes a plus: '00972501234567' becomes '+972501234567'.
        if (normalized.startsWith("00")) normalized = "+" + normalized.substring(2);
        if (normalized.startsWith("+")) {
            // Drops the national trunk zero written after +972: '+9720501234567' becomes
            // '+972501234567'. This change is also what lets parseBackup refuse stored numbers
            // that keep that zero.
            if (normalized.startsWith("+9720")) normalized = "+972" + normalized.substring(5);
            // Any other plus form must already be E.164 whatever the country, so '+44 20 7123
            // 4567' gives '+442071234567' and '+012' gives an empty string.
            return normalized.matches("\\+[1-9][0-9]{6,14}") ? normalized : "";
        }
        // Plain digit strings of 2 to 15 digits go on; a single digit or 16 digits give an empty
        // string.
        if (!normalized.matches("[0-9]{2,15}")) return "";
        // Short codes of up to 6 digits, such as '1201', come back unchanged and without a plus,
        // so isE164 and isInvalidNumber treat them as not E.164.
        if (normalized.length() <= 6) return normalized;
        if ("IL".equals(country)) {
            // National form: 0, a digit 2-9, then 7 or 8 digits; '0501234567' becomes
            // '+972501234567' and '031234567' becomes '+97231234567'.
            if (normalized.matches("0[2-9][0-9]{7,8}")) return "+972" + normalized.substring(1);
            // Country code typed without the plus: '972501234567' gets a leading plus.
            if (normalized.matches("972[2-9][0-9]{7,8}")) return "+" + normalized;
            // Ten-digit 1700 and 1800 numbers keep their leading 1 after +972: '1800123456'
            // becomes '+9721800123456'.
            if (normalized.matches("1[78]00[0-9]{6}")) return "+972" + normalized;
            // Any other IL digit string is refused rather than guessed.
            return "";
        }
        if ("US".equals(country)) {
            // Ten digits starting 2-9: '2025550100' becomes '+12025550100'.
            if (normalized.matches("[2-9][0-9]{9}")) return "+1" + normalized;
            // Eleven digits with the leading 1: '12025550100' becomes '+12025550100'. Other US
            // digit strings fall to the empty result below.
            if (normalized.matches("1[2-9][0-9]{9}")) return "+" + normalized;
        }
        // Countries other than IL and US accept only plus forms and short codes; a national digit
        // string such as '0201234567' gives an empty string for them.
        return "";
    }

    /** Applies the selected notification mode to one incoming call. */
    public static boolean shouldAlert(String mode, boolean known, boolean reported, int level) {
        // Mode 'off' never alerts; mode 'risk' alerts only for a known, reported or level-2 call;
        // any other mode value alerts for every call. Mode 'risk' with known and reported false
        // and level 1 returns false, and with level 2 returns true.
        return !mode.equals("off") && (!mode.equals("risk") || known || reported || level == 2);
    }

    /**
     * Shows a scrolling dialog with one switch per warning channel, a note, and a button that
     * plays a test warning through preview.
     */
    public static void showAlertOptions(Activity activity, ThemeViews theme, WarningPlayer preview) {
        LinearLayout root = theme.createColumn();
        theme.padView(root, 20);
        // keys and labels are parallel arrays: the switch at index i stores keys[i] and shows the
        // text of labels[i], so both must keep the same length and order.
        String[] keys = {"warning_sound", "warning_voice", "warning_text"};
        String[] labels = {"warning_sound", "alert_voice", "alert_text"};
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            Switch toggle = new Switch(activity);
            theme.styleSwitch(toggle);
            toggle.setText(localize(activity, labels[i]));
            toggle.setTextColor(theme.textColor);
            // Each switch starts from the stored value, defaulting to on, which matches the
            // default addWarningNote reads for warning_text.
            toggle.setChecked(activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean(key, true));
            // A new listener per switch carries its own preference key, so the toggles do not
            // share state.
            toggle.setOnCheckedChangeListener(new SettingsToggleListener(activity, key));
            root.addView(toggle);
        }
        root.addView(theme.createSpacer(12));
        DialogHelper.addRow(root, theme.createText(localize(activity, "alert_options_note"), 13, theme.onAccentColor, false), theme, 14);
        // Pressing the test button runs a DispatchRunnable built from preview and 2, so the
        // warning can be tried without leaving the dialog.
        root.addView(theme.createButton(localize(activity, "test_warning_sound"), false, new DispatchRunnable(preview, 2)));
        // Wrapping the column in a ScrollView keeps every switch reachable when text is large or
        // the screen is short.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(root);
        // Titled with the alert_options text and shown at once; only a close button is offered.
        new ThemedAlertBuilder(theme).setTitle(localize(activity, "alert_options")).setView(scroll).setPositiveButton(localize(activity, "close"), null).show();
    }

    /**
     * Path for a greeting recording in progress, kept in the app cache directory apart from the
     * saved greeting; clearGreeting deletes it together with the saved one.
     */
    public static File pendingGreetingFile(Context context) {
        return new File(context.getCacheDir(), "voicemail-greeting-pending.m4a");
    }

    /** Validates international dialing prefixes and joins them without duplicates. */
    public static String normalizePrefixes(String raw) {
        // Null or more than 200 characters throws IllegalArgumentException, which callers must
        // catch; the length cap bounds the split and regex work.
        if (raw == null || raw.length() > 200) throw new IllegalArgumentException();
        // LinkedHashSet drops repeats while keeping first-seen order.
        LinkedHashSet<String> values = new LinkedHashSet<>();
        // Blank input means no prefixes and returns an empty string, which blockReason treats as
        // matching nothing.
        if (raw.trim().isEmpty()) return "";
        // Separators are any run of commas, semicolons or whitespace, so '+44; +1  +44' splits
        // into '+44', '+1', '+44'. A leading separator after trimming, as in ',+44', yields an
        // empty first token that fails the check below.
        for (String value : raw.trim().split("[,;\\s]+")) {
            // Each token must be a plus and 1 to 6 digits with no leading zero, the same pattern
            // blockReason accepts.
            if (!value.matches("\\+[1-9][0-9]{0,5}")) throw new IllegalArgumentException();
            values.add(value);
            // Checked after adding, so up to 20 distinct prefixes are allowed and a 21st new one
            // throws; repeats do not count.
            if (values.size() > 20) throw new IllegalArgumentException();
        }
        // Joined with plain commas, the form blockReason splits on: '+44; +1  +44' returns
        // '+44,+1'.
        return String.join(",", values);
    }

    /**
     * Reads and validates a backup without touching the database: the whole stream is read into
     * memory, checked for format, version, counts, numbers, flag types, settings and senders, and
     * the cleaned parts are returned together. Any bad entry aborts the whole import with
     * IOException or JSONException.
     */
    public static SourcesDialogBuilder parseBackup(InputStream source) throws IOException, JSONException {
        ByteArrayOutputStream bounded = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Reads in 4096-byte chunks until end of stream; the source is not closed here, so the
        // caller keeps ownership.
        for (int length; (length = source.read(chunk)) != -1; ) {
            // Checked before writing each chunk, so the buffer never exceeds 10 MiB: a stream of
            // exactly 10485760 bytes is read, one byte more is rejected.
            if (bounded.size() + length > 10 * 1024 * 1024) throw new IOException("Too large");
            bounded.write(chunk, 0, length);
        }
        byte[] data = bounded.toByteArray();
        // Decoded as UTF-8, the encoding exportBackup writes.
        String text = new String(data, StandardCharsets.UTF_8);
        JSONObject root = new JSONObject(text);
        // Requires the exact format tag and a version of 1 to 4; a missing version reads as 0
        // through optInt and is rejected.
        if (!root.optString("format").equals("call369-personal")
                || (root.optInt("version") != 1 && root.optInt("version") != 2 && root.optInt("version") != 3 && root.optInt("version") != 4))
            throw new IOException("Invalid format");
        // records is required; getJSONArray throws JSONException when it is missing or not an
        // array.
        JSONArray records = root.getJSONArray("records");
        // Same 50000 cap as exportBackup.
        if (records.length() > 50000) throw new IOException("Too many records");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            String number = record.getString("number");
            // A number must be E.164 and come back unchanged from normalizeNumber with IL rules;
            // for E.164 input that only alters a +9720 start, so '+9720501234567' is refused while
            // '+972501234567' and '+12025550100' pass.
            if (!isE164(number) || !number.equals(normalizeNumber(number, "IL"))) throw new IOException("Invalid number");
            // Text fields are cleaned and cut to 100, 500 and 40 characters and written back into
            // the same record object, so the returned records carry the cleaned values; missing
            // fields become empty strings.
            record.put("name", sanitizeText(record.optString("name"), 100));
            record.put("note", sanitizeText(record.optString("note"), 500));
            record.put("tag", sanitizeText(record.optString("tag"), 40));
            // Flags may be absent, but when present they must be real JSON booleans; a string
            // 'true' or a number 1 rejects the file.
            for (String key : new String[]{"blocked", "allowed", "favorite", "reported"})
                if (record.has(key) && !(record.get(key) instanceof Boolean)) throw new IOException("Invalid flags");
            // A record marked allowed is forced to not blocked, so no imported record carries both
            // flags.
            if (record.optBoolean("allowed")) record.put("blocked", false);
        }
        // Parses the same bytes a second time and reads settings and senders from this separate
        // tree, not from the one whose records were just rewritten.
        JSONObject rawRoot = new JSONObject(new String(data, StandardCharsets.UTF_8));
        // settings is optional, but when present it must be an object; an array or a string is
        // refused instead of being dropped by optJSONObject.
        if (rawRoot.has("settings") && !(rawRoot.get("settings") instanceof JSONObject)) throw new JSONException("Invalid settings");
        // optJSONObject yields null when settings is absent, so CallBlockUtils.sanitizeSettings
        // receives either null or the stored object.
        JSONObject settings = CallBlockUtils.sanitizeSettings(rawRoot.optJSONObject("settings"));
        ArrayList<SenderEntry> senders = new ArrayList<>();
        // sms_senders is optional, which lets files without that section import with an empty
        // sender list.
        if (rawRoot.has("sms_senders")) {
            JSONArray values = rawRoot.getJSONArray("sms_senders");
            // Same 50000 cap as exportBackup.
            if (values.length() > 50000) throw new IOException("Too many senders");
            for (int i = 0; i < values.length(); i++) {
                JSONObject item = values.getJSONObject(i);
                // name must be a JSON string and source, when present, must be one too; a missing
                // name throws JSONException from get.
                if (!(item.get("name") instanceof String) || item.has("source") && !(item.get("source") instanceof String)) throw new IOException("Invalid sender");
                SenderEntry sender = SenderEntry.fromRow(item.getString("name"), item.optString("source"));
                // A null from SenderEntry.fromRow counts as invalid and aborts the import; a
                // missing source reaches fromRow as an empty string.
                if (sender == null) throw new IOException("Invalid sender");
                senders.add(sender);
            }
        }
        // Nothing has been written yet; the records, cleaned settings and sender list are handed
        // to SourcesDialogBuilder together.
        return new SourcesDialogBuilder(records, settings, senders);
    }

    /** Returns the string key of the reason the configured policy rejects this call, otherwise an empty string. */
    public static String blockReason(CallInfo info, boolean enabled, boolean sync, boolean international, String home, String prefixes, boolean allowed) {
        // Checks run in a fixed order and the first match decides. A disabled policy, a call-level
        // allow, a number that is not E.164 and a number marked allowed all return no reason
        // before any blocking rule, so allowing always wins.
        if (!enabled || allowed || isInvalidNumber(info.number) || info.allowed) return "";
        // The personal block list comes next and is not bypassed by being a contact or
        // quietExempt.
        if (info.blocked) return "reason_personal";
        // Contacts and quietExempt numbers skip every later rule: directory, international and
        // prefix.
        if (info.quietExempt || info.isContact) return "";
        // Directory spam blocks only while sync is on.
        if (sync && info.directorySpam) return "reason_directory";
        // International blocking needs a non-empty home prefix, and the test is a plain string
        // prefix: with home '+972' a call from '+442071234567' returns reason_international.
        if (international && !home.isEmpty() && !info.number.startsWith(home)) return "reason_international";
        // Each comma-separated entry must look like a dial prefix before use; this matters for an
        // empty list, since splitting '' gives one empty string and every number starts with ''.
        // With prefixes '+44,+1', '+12025550100' returns reason_prefix.
        for (String prefix : prefixes.split(",")) if (prefix.matches("\\+[1-9][0-9]{0,5}") && info.number.startsWith(prefix)) return "reason_prefix";
        // No rule matched. Every non-empty result above is a key localize resolves.
        return "";
    }

    /** Resamples mono PCM to 16 kHz. */
    public static float[] resampleTo16k(float[] source, int sourceRate) {
        // Rates outside 8000 to 96000 Hz are refused, which also rules out zero or negative rates
        // in the divisions below.
        if (sourceRate < 8000 || sourceRate > 96000) throw new IllegalArgumentException("Sample rate");
        // At 16000 Hz the input array itself is returned, not a copy, so later changes to the
        // result also change the caller's array.
        if (sourceRate == 16000) return source;
        // Output length is the input duration at 16 kHz, rounded down; the long product avoids int
        // overflow. 44100 samples at 44100 Hz give 16000, and 1000 samples at 48000 Hz give 333.
        int target = (int) ((long) source.length * 16000 / sourceRate);
        float[] out = new float[target];
        // Distance in source samples between consecutive output samples: 2.75625 at 44100 Hz, 0.5
        // at 8000 Hz.
        double step = sourceRate / (double) 16000;
        // Hann-windowed sinc low-pass interpolation over 48 source samples.
        int taps = 24;
        // Low-pass cutoff as a fraction of the source band: 16000 / rate when downsampling, 1 when
        // upsampling, then times 0.94. 44100 Hz gives about 0.341, 48000 Hz about 0.313, and 8000
        // Hz gives 0.94.
        double cutoff = Math.min(1.0, 16000 / (double) sourceRate) * 0.94;
        for (int i = 0; i < target; i++) {
            // Source position of output sample i; at 44100 Hz, i = 10 lands at 27.5625 with center
            // 27.
            double position = i * step;
            int center = (int) position;
            double sum = 0, weightSum = 0;
            // Visits source samples center-23 through center+24; for center 27 that is samples 4
            // to 51.
            for (int sample = center - taps + 1; sample <= center + taps; sample++) {
                // Taps before the start or past the end are skipped, not zero-padded; dividing by
                // weightSum later rescales the remaining taps so the edges are not dimmed.
                if (sample < 0 || sample >= source.length) continue;
                double offset = position - sample;
                // Only the tap exactly 24 samples away can reach this, when position is a whole
                // number, and its Hann weight is zero anyway.
                if (Math.abs(offset) >= taps) continue;
                // Scaled sinc sin(pi·x·c)/(pi·x), whose limit at x = 0 is the cutoff c; that value
                // is used directly there to avoid dividing by zero.
                double sinc = Math.abs(offset) < 1e-9 ? cutoff : Math.sin(Math.PI * offset * cutoff) / (Math.PI * offset);
                // Hann taper: 1 at the center, falling to 0 at 24 samples away, which limits the
                // ringing from cutting the sinc short.
                double window = 0.5 + 0.5 * Math.cos(Math.PI * offset / taps);
                double weight = sinc * window;
                sum += source[sample] * weight;
                weightSum += weight;
            }
            // Dividing by the summed weights gives unit gain for a constant signal, so a steady
            // input of 0.5 resamples to 0.5.
            out[i] = (float) (sum / weightSum);
        }
        return out;
    }

    /**
     * Writes backup records into the personal table inside one transaction, so either every record
     * is stored or none is.
     */
    public static void insertRecords(CallDatabase database, JSONArray records) throws JSONException {
        SQLiteDatabase db = database.getWritableDatabase();
        // All inserts share one transaction, which also avoids a separate commit per row.
        db.beginTransaction();
        try {
            for (int i = 0; i < records.length(); i++) {
                JSONObject item = records.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("number", item.getString("number"));
                values.put("name", item.optString("name"));
                // search_name is the name lower-cased with Locale.ROOT, so the result does not
                // depend on the device language; under a Turkish locale 'I' would otherwise become
                // a dotless i.
                values.put("search_name", item.optString("name").toLowerCase(Locale.ROOT));
                // optBoolean treats a missing flag as false; flags are stored as 1 or 0, which
                // exportBackup turns back into booleans.
                values.put("blocked", item.optBoolean("blocked") ? 1 : 0);
                values.put("allowed", item.optBoolean("allowed") ? 1 : 0);
                values.put("favorite", item.optBoolean("favorite") ? 1 : 0);
                values.put("note", item.optString("note"));
                values.put("tag", item.optString("tag"));
                values.put("reported", item.optBoolean("reported") ? 1 : 0);
                // CONFLICT_REPLACE deletes any existing row that would break a unique or primary
                // key constraint and stores the imported one, so a conflicting record overwrites
                // rather than aborts the import.
                db.insertWithOnConflict("personal", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Marked successful only after every record is inserted; a JSONException from any
            // record skips this line.
            db.setTransactionSuccessful();
        } finally {
            // Always ends the transaction; without the success mark every insert is rolled back.
            db.endTransaction();
        }
    }

    /**
     * Path of the saved greeting in the app's private files directory; hasGreeting,
     * readGreetingBytes and clearGreeting all work on this path.
     */
    public static File greetingFile(Context context) {
        return new File(context.getFilesDir(), "voicemail-greeting.m4a");
    }

    /**
     * Returns the saved greeting's bytes, capped at 2 MiB, and throws IOException when there is no
     * usable greeting or the file is too big.
     */
    public static synchronized byte[] readGreetingBytes(Context context) throws IOException {
        File source = greetingFile(context);
        // Fails with 'No greeting' when hasGreeting is false (missing, or 128 bytes or less) or
        // the file exceeds 2097152 bytes. hasGreeting locks the same class object this thread
        // already holds, so the call does not block.
        if (!hasGreeting(context) || source.length() > 2 * 1024 * 1024) throw new IOException("No greeting");
        try (FileInputStream input = new FileInputStream(source); ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int length; (length = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, length);
                // Checked again while reading, because the file can grow after its length was
                // read; reading stops once more than 2 MiB has arrived.
                if (output.size() > 2 * 1024 * 1024) throw new IOException("Too large");
            }
            // Both streams are closed by the try block whether the read succeeds or throws.
            return output.toByteArray();
        }
    }

    /**
     * Picks the label for where a call's name came from, checking sources in priority order.
     */
    public static String sourceLabel(MainActivity activity, CallInfo info) {
        // A device contact wins over any stored source.
        if (info.isContact) return localize(activity, "contact_source");
        // Source 'local' is checked before the empty-name test, so a local entry gets its label
        // even with no name.
        if (info.source.equals("local")) return localize(activity, "local_name");
        // With no name and no earlier match, the call is labeled as having no data, even when a
        // source is set.
        if (info.name.isEmpty()) return localize(activity, "no_data");
        // Names from 'history' get their own label.
        if (info.source.equals("history")) return localize(activity, "history_source");
        // Anything else is shown as imported, followed by a space, a middle dot, a space and the
        // source text when the source is not empty.
        return localize(activity, "import_source") + (info.source.isEmpty() ? "" : " \u00b7 " + info.source);
    }

    /**
     * Maps a string key to its Android string resource and returns the text, formatted with args
     * when any are given. Every key the code passes must have a case below; an unknown key throws
     * IllegalArgumentException.
     */
    public static String localize(Context target, String key, Object... args) {
        // A switch on a String throws NullPointerException for a null key. Duplicate case labels
        // do not compile, so each key maps to exactly one resource.
        return switch (key) {
            // With no args getString returns the resource text as is; with args it formats them
            // into the resource's placeholders, so their number and types must fit that resource.
            case "spam_export" -> args.length == 0 ? target.getString(R.string.spam_export) : target.getString(R.string.spam_export, args);
            case "spam_failed" -> args.length == 0 ? target.getString(R.string.spam_failed) : target.getString(R.string.spam_failed, args);
            case "start_sub" -> args.length == 0 ? target.getString(R.string.start_sub) : target.getString(R.string.start_sub, args);
            case "spam_update_retry" -> args.length == 0 ? target.getString(R.string.spam_update_retry) : target.getString(R.string.spam_update_retry, args);
            case "export_done" -> args.length == 0 ? target.getString(R.string.export_done) : target.getString(R.string.export_done, args);
            case "sms_who" -> args.length == 0 ? target.getString(R.string.sms_who) : target.getString(R.string.sms_who, args);
            case "rules_sub" -> args.length == 0 ? target.getString(R.string.rules_sub) : target.getString(R.string.rules_sub, args);
            case "sources_info" -> args.length == 0 ? target.getString(R.string.sources_info) : target.getString(R.string.sources_info, args);
            case "sms_sender_optional" -> args.length == 0 ? target.getString(R.string.sms_sender_optional) : target.getString(R.string.sms_sender_optional, args);
            case "spam_import" -> args.length == 0 ? target.getString(R.string.spam_import) : target.getString(R.string.spam_import, args);
            case "online_checking" -> args.length == 0 ? target.getString(R.string.online_checking) : target.getString(R.string.online_checking, args);
            case "sound_style" -> args.length == 0 ? target.getString(R.string.sound_style) : target.getString(R.string.sound_style, args);
            case "demo_unknown" -> args.length == 0 ? target.getString(R.string.demo_unknown) : target.getString(R.string.demo_unknown, args);
            case "source_unavailable" -> args.length == 0 ? target.getString(R.string.source_unavailable) : target.getString(R.string.source_unavailable, args);
            // One of the keys alertKeyFor returns, for hits in the hospital, police_settlement or
            // family sections.
            case "alert_family" -> args.length == 0 ? target.getString(R.string.alert_family) : target.getString(R.string.alert_family, args);
            case "demo_delivery_reason" -> args.length == 0 ? target.getString(R.string.demo_delivery_reason) : target.getString(R.string.demo_delivery_reason, args);
            case "advice_prize_fee" -> args.length == 0 ? target.getString(R.string.advice_prize_fee) : target.getString(R.string.advice_prize_fee, args);
            case "advice_delivery" -> args.length == 0 ? target.getString(R.string.advice_delivery) : target.getString(R.string.advice_delivery, args);
            case "clear_assignment" -> args.length == 0 ? target.getString(R.string.clear_assignment) : target.getString(R.string.clear_assignment, args);
            case "network_failed" -> args.length == 0 ? target.getString(R.string.network_failed) : target.getString(R.string.network_failed, args);
            case "schedule_invalid" -> args.length == 0 ? target.getString(R.string.schedule_invalid) : target.getString(R.string.schedule_invalid, args);
            case "unanswered_help" -> args.length == 0 ? target.getString(R.string.unanswered_help) : target.getString(R.string.unanswered_help, args);
            case "risk_job_deposit" -> args.length == 0 ? target.getString(R.string.risk_job_deposit) : target.getString(R.string.risk_job_deposit, args);
            case "sms_sender_backup_count" -> args.length == 0 ? target.getString(R.string.sms_sender_backup_count) : target.getString(R.string.sms_sender_backup_count, args);
            case "free_sources_ready" -> args.length == 0 ? target.getString(R.string.free_sources_ready) : target.getString(R.string.free_sources_ready, args);
            case "sample_cash_courier" -> args.length == 0 ? target.getString(R.string.sample_cash_courier) : target.getString(R.string.sample_cash_courier, args);
            case "voicemail_help" -> args.length == 0 ? target.getString(R.string.voicemail_help) : target.getString(R.string.voicemail_help, args);
            case "risk_delivery" -> args.length == 0 ? target.getString(R.string.risk_delivery) : target.getString(R.string.risk_delivery, args);
            case "sample_obscured_url" -> args.length == 0 ? target.getString(R.string.sample_obscured_url) : target.getString(R.string.sample_obscured_url, args);
            case "risk_payment" -> args.length == 0 ? target.getString(R.string.risk_payment) : target.getString(R.string.risk_payment, args);
            case "dial_local" -> args.length == 0 ? target.getString(R.string.dial_local) : target.getString(R.string.dial_local, args);
            case "dial_tones" -> args.length == 0 ? target.getString(R.string.dial_tones) : target.getString(R.string.dial_tones, args);
            case "get_started" -> args.length == 0 ? target.getString(R.string.get_started) : target.getString(R.string.get_started, args);
            case "clear_history" -> args.length == 0 ? target.getString(R.string.clear_history) : target.getString(R.string.clear_history, args);
            case "allowed_event" -> args.length == 0 ? target.getString(R.string.allowed_event) : target.getString(R.string.allowed_event, args);
            case "clear_confirm" -> args.length == 0 ? target.getString(R.string.clear_confirm) : target.getString(R.string.clear_confirm, args);
            case "favorites" -> args.length == 0 ? target.getString(R.string.favorites) : target.getString(R.string.favorites, args);
            case "quick_actions" -> args.length == 0 ? target.getString(R.string.quick_actions) : target.getString(R.string.quick_actions, args);
            // Title of the dialog built by showAlertOptions.
            case "alert_options" -> args.length == 0 ? target.getString(R.string.alert_options) : target.getString(R.string.alert_options, args);
            case "demo_spam_reason" -> args.length == 0 ? target.getString(R.string.demo_spam_reason) : target.getString(R.string.demo_spam_reason, args);
            case "voice_model_info" -> args.length == 0 ? target.getString(R.string.voice_model_info) : target.getString(R.string.voice_model_info, args);
            case "hero_title" -> args.length == 0 ? target.getString(R.string.hero_title) : target.getString(R.string.hero_title, args);
            case "import_failed" -> args.length == 0 ? target.getString(R.string.import_failed) : target.getString(R.string.import_failed, args);
            case "demo_blocked" -> args.length == 0 ? target.getString(R.string.demo_blocked) : target.getString(R.string.demo_blocked, args);
            case "greeting_playing" -> args.length == 0 ? target.getString(R.string.greeting_playing) : target.getString(R.string.greeting_playing, args);
            case "notify_risk" -> args.length == 0 ? target.getString(R.string.notify_risk) : target.getString(R.string.notify_risk, args);
            case "import_block" -> args.length == 0 ? target.getString(R.string.import_block) : target.getString(R.string.import_block, args);
            // Returned by blockReason when the number is on the personal block list.
            case "reason_personal" -> args.length == 0 ? target.getString(R.string.reason_personal) : target.getString(R.string.reason_personal, args);
            case "phoneblock_connected" -> args.length == 0 ? target.getString(R.string.phoneblock_connected) : target.getString(R.string.phoneblock_connected, args);
            case "protection" -> args.length == 0 ? target.getString(R.string.protection) : target.getString(R.string.protection, args);
            case "inactive_sub" -> args.length == 0 ? target.getString(R.string.inactive_sub) : target.getString(R.string.inactive_sub, args);
            case "network_passed" -> args.length == 0 ? target.getString(R.string.network_passed) : target.getString(R.string.network_passed, args);
            case "change_time" -> args.length == 0 ? target.getString(R.string.change_time) : target.getString(R.string.change_time, args);
            // Returned by alertKeyFor when a remote_access section matched and no higher-priority
            // section did.
            case "alert_remote" -> args.length == 0 ? target.getString(R.string.alert_remote) : target.getString(R.string.alert_remote, args);
            case "speed_key" -> args.length == 0 ? target.getString(R.string.speed_key) : target.getString(R.string.speed_key, args);
            case "phoneblock_connect" -> args.length == 0 ? target.getString(R.string.phoneblock_connect) : target.getString(R.string.phoneblock_connect, args);
            case "phoneblock_consent" -> args.length == 0 ? target.getString(R.string.phoneblock_consent) : target.getString(R.string.phoneblock_consent, args);
            case "language" -> args.length == 0 ? target.getString(R.string.language) : target.getString(R.string.language, args);
            case "enabled" -> args.length == 0 ? target.getString(R.string.enabled) : target.getString(R.string.enabled, args);
            case "advice_short_link" -> args.length == 0 ? target.getString(R.string.advice_short_link) : target.getString(R.string.advice_short_link, args);
            case "demo_evidence" -> args.length == 0 ? target.getString(R.string.demo_evidence) : target.getString(R.string.demo_evidence, args);
            case "risk_short_link" -> args.length == 0 ? target.getString(R.string.risk_short_link) : target.getString(R.string.risk_short_link, args);
            case "start_note" -> args.length == 0 ? target.getString(R.string.start_note) : target.getString(R.string.start_note, args);
            case "greeting_private" -> args.length == 0 ? target.getString(R.string.greeting_private) : target.getString(R.string.greeting_private, args);
            case "start_title" -> args.length == 0 ? target.getString(R.string.start_title) : target.getString(R.string.start_title, args);
            case "phoneblock_download" -> args.length == 0 ? target.getString(R.string.phoneblock_download) : target.getString(R.string.phoneblock_download, args);
            case "voice_idle" -> args.length == 0 ? target.getString(R.string.voice_idle) : target.getString(R.string.voice_idle, args);
            case "voice_pick" -> args.length == 0 ? target.getString(R.string.voice_pick) : target.getString(R.string.voice_pick, args);
            case "voice_save" -> args.length == 0 ? target.getString(R.string.voice_save) : target.getString(R.string.voice_save, args);
            case "voice_stop" -> args.length == 0 ? target.getString(R.string.voice_stop) : target.getString(R.string.voice_stop, args);
            case "check_disclaimer" -> args.length == 0 ? target.getString(R.string.check_disclaimer) : target.getString(R.string.check_disclaimer, args);
            case "pause_until" -> args.length == 0 ? target.getString(R.string.pause_until) : target.getString(R.string.pause_until, args);
            case "spam_kind_counts" -> args.length == 0 ? target.getString(R.string.spam_kind_counts) : target.getString(R.string.spam_kind_counts, args);
            case "active" -> args.length == 0 ? target.getString(R.string.active) : target.getString(R.string.active, args);
            case "spam_with_names" -> args.length == 0 ? target.getString(R.string.spam_with_names) : target.getString(R.string.spam_with_names, args);
            case "quick_check_sub" -> args.length == 0 ? target.getString(R.string.quick_check_sub) : target.getString(R.string.quick_check_sub, args);
            case "voicemail_setup" -> args.length == 0 ? target.getString(R.string.voicemail_setup) : target.getString(R.string.voicemail_setup, args);
            case "voicemail_title" -> args.length == 0 ? target.getString(R.string.voicemail_title) : target.getString(R.string.voicemail_title, args);
            case "sample_romance" -> args.length == 0 ? target.getString(R.string.sample_romance) : target.getString(R.string.sample_romance, args);
            case "cancel" -> args.length == 0 ? target.getString(R.string.cancel) : target.getString(R.string.cancel, args);
            // Label sourceLabel uses for imported names; the source text is appended after a
            // middle dot.
            case "import_source" -> args.length == 0 ? target.getString(R.string.import_source) : target.getString(R.string.import_source, args);
            case "copied" -> args.length == 0 ? target.getString(R.string.copied) : target.getString(R.string.copied, args);
            case "allow_list" -> args.length == 0 ? target.getString(R.string.allow_list) : target.getString(R.string.allow_list, args);
            case "delete" -> args.length == 0 ? target.getString(R.string.delete) : target.getString(R.string.delete, args);
            case "tag_service" -> args.length == 0 ? target.getString(R.string.tag_service) : target.getString(R.string.tag_service, args);
            case "contacts_permission" -> args.length == 0 ? target.getString(R.string.contacts_permission) : target.getString(R.string.contacts_permission, args);
            case "risk_safe_account" -> args.length == 0 ? target.getString(R.string.risk_safe_account) : target.getString(R.string.risk_safe_account, args);
            case "advice_payment" -> args.length == 0 ? target.getString(R.string.advice_payment) : target.getString(R.string.advice_payment, args);
            case "export" -> args.length == 0 ? target.getString(R.string.export) : target.getString(R.string.export, args);
            case "clear_all" -> args.length == 0 ? target.getString(R.string.clear_all) : target.getString(R.string.clear_all, args);
            case "spam_names_count" -> args.length == 0 ? target.getString(R.string.spam_names_count) : target.getString(R.string.spam_names_count, args);
            case "sample_job_deposit" -> args.length == 0 ? target.getString(R.string.sample_job_deposit) : target.getString(R.string.sample_job_deposit, args);
            case "advice_investment" -> args.length == 0 ? target.getString(R.string.advice_investment) : target.getString(R.string.advice_investment, args);
            case "dis_reminder" -> args.length == 0 ? target.getString(R.string.dis_reminder) : target.getString(R.string.dis_reminder, args);
            case "risk_urgency" -> args.length == 0 ? target.getString(R.string.risk_urgency) : target.getString(R.string.risk_urgency, args);
            case "speed_favorites" -> args.length == 0 ? target.getString(R.string.speed_favorites) : target.getString(R.string.speed_favorites, args);
            case "risk_investment" -> args.length == 0 ? target.getString(R.string.risk_investment) : target.getString(R.string.risk_investment, args);
            // Returned by blockReason when international blocking is on and the number lacks the
            // home prefix.
            case "reason_international" -> args.length == 0 ? target.getString(R.string.reason_international) : target.getString(R.string.reason_international, args);
            case "block_international" -> args.length == 0 ? target.getString(R.string.block_international) : target.getString(R.string.block_international, args);
            case "greeting_recording" -> args.length == 0 ? target.getString(R.string.greeting_recording) : target.getString(R.string.greeting_recording, args);
            case "israel" -> args.length == 0 ? target.getString(R.string.israel) : target.getString(R.string.israel, args);
            case "setup_ready" -> args.length == 0 ? target.getString(R.string.setup_ready) : target.getString(R.string.setup_ready, args);
            // Returned by blockReason when the number starts with one of the configured prefixes.
            case "reason_prefix" -> args.length == 0 ? target.getString(R.string.reason_prefix) : target.getString(R.string.reason_prefix, args);
            case "notify_all" -> args.length == 0 ? target.getString(R.string.notify_all) : target.getString(R.string.notify_all, args);
            case "notify_off" -> args.length == 0 ? target.getString(R.string.notify_off) : target.getString(R.string.notify_off, args);
            case "no_local_match" -> args.length == 0 ? target.getString(R.string.no_local_match) : target.getString(R.string.no_local_match, args);
            case "business" -> args.length == 0 ? target.getString(R.string.business) : target.getString(R.string.business, args);
            case "demo_delivery" -> args.length == 0 ? target.getString(R.string.demo_delivery) : target.getString(R.string.demo_delivery, args);
            case "sms_sender_done" -> args.length == 0 ? target.getString(R.string.sms_sender_done) : target.getString(R.string.sms_sender_done, args);
            case "gold_edition" -> args.length == 0 ? target.getString(R.string.gold_edition) : target.getString(R.string.gold_edition, args);
            case "advice_otp" -> args.length == 0 ? target.getString(R.string.advice_otp) : target.getString(R.string.advice_otp, args);
            case "greeting_play" -> args.length == 0 ? target.getString(R.string.greeting_play) : target.getString(R.string.greeting_play, args);
            case "demo_close" -> args.length == 0 ? target.getString(R.string.demo_close) : target.getString(R.string.demo_close, args);
            case "readiness" -> args.length == 0 ? target.getString(R.string.readiness) : target.getString(R.string.readiness, args);
            case "csv_help" -> args.length == 0 ? target.getString(R.string.csv_help) : target.getString(R.string.csv_help, args);
            case "advice_crypto_gift" -> args.length == 0 ? target.getString(R.string.advice_crypto_gift) : target.getString(R.string.advice_crypto_gift, args);
            case "demo_local" -> args.length == 0 ? target.getString(R.string.demo_local) : target.getString(R.string.demo_local, args);
            case "risk_otp" -> args.length == 0 ? target.getString(R.string.risk_otp) : target.getString(R.string.risk_otp, args);
            case "notes_private" -> args.length == 0 ? target.getString(R.string.notes_private) : target.getString(R.string.notes_private, args);
            case "manage" -> args.length == 0 ? target.getString(R.string.manage) : target.getString(R.string.manage, args);
            case "motion" -> args.length == 0 ? target.getString(R.string.motion) : target.getString(R.string.motion, args);
            case "palette_selected" -> args.length == 0 ? target.getString(R.string.palette_selected) : target.getString(R.string.palette_selected, args);
            case "call_back" -> args.length == 0 ? target.getString(R.string.call_back) : target.getString(R.string.call_back, args);
            case "online_failed" -> args.length == 0 ? target.getString(R.string.online_failed) : target.getString(R.string.online_failed, args);
            case "community_enabled" -> args.length == 0 ? target.getString(R.string.community_enabled) : target.getString(R.string.community_enabled, args);
            case "number" -> args.length == 0 ? target.getString(R.string.number) : target.getString(R.string.number, args);
            case "phone_app" -> args.length == 0 ? target.getString(R.string.phone_app) : target.getString(R.string.phone_app, args);
            case "advice_safe_account" -> args.length == 0 ? target.getString(R.string.advice_safe_account) : target.getString(R.string.advice_safe_account, args);
            case "import_block_sub" -> args.length == 0 ? target.getString(R.string.import_block_sub) : target.getString(R.string.import_block_sub, args);
            case "voice_sub" -> args.length == 0 ? target.getString(R.string.voice_sub) : target.getString(R.string.voice_sub, args);
            case "spam_preview" -> args.length == 0 ? target.getString(R.string.spam_preview) : target.getString(R.string.spam_preview, args);
            case "spam_private" -> args.length == 0 ? target.getString(R.string.spam_private) : target.getString(R.string.spam_private, args);
            case "phoneblock_offline_notice" -> args.length == 0 ? target.getString(R.string.phoneblock_offline_notice) : target.getString(R.string.phoneblock_offline_notice, args);
            case "no_last_number" -> args.length == 0 ? target.getString(R.string.no_last_number) : target.getString(R.string.no_last_number, args);
            case "stop_quiet" -> args.length == 0 ? target.getString(R.string.stop_quiet) : target.getString(R.string.stop_quiet, args);
            case "reason_quiet" -> args.length == 0 ? target.getString(R.string.reason_quiet) : target.getString(R.string.reason_quiet, args);
            case "add_favorite" -> args.length == 0 ? target.getString(R.string.add_favorite) : target.getString(R.string.add_favorite, args);
            case "person" -> args.length == 0 ? target.getString(R.string.person) : target.getString(R.string.person, args);
            case "rules_explain" -> args.length == 0 ? target.getString(R.string.rules_explain) : target.getString(R.string.rules_explain, args);
            case "quick_lookup" -> args.length == 0 ? target.getString(R.string.quick_lookup) : target.getString(R.string.quick_lookup, args);
            case "demo_no_match" -> args.length == 0 ? target.getString(R.string.demo_no_match) : target.getString(R.string.demo_no_match, args);
            case "sms_sender_no_match" -> args.length == 0 ? target.getString(R.string.sms_sender_no_match) : target.getString(R.string.sms_sender_no_match, args);
            case "no_reminders" -> args.length == 0 ? target.getString(R.string.no_reminders) : target.getString(R.string.no_reminders, args);
            case "voice_synthetic" -> args.length == 0 ? target.getString(R.string.voice_synthetic) : target.getString(R.string.voice_synthetic, args);
            case "recent" -> args.length == 0 ? target.getString(R.string.recent) : target.getString(R.string.recent, args);
            case "remind" -> args.length == 0 ? target.getString(R.string.remind) : target.getString(R.string.remind, args);
            case "voice_recording" -> args.length == 0 ? target.getString(R.string.voice_recording) : target.getString(R.string.voice_recording, args);
            case "clear_directory" -> args.length == 0 ? target.getString(R.string.clear_directory) : target.getString(R.string.clear_directory, args);
            case "voice_private" -> args.length == 0 ? target.getString(R.string.voice_private) : target.getString(R.string.voice_private, args);
            case "allowed" -> args.length == 0 ? target.getString(R.string.allowed) : target.getString(R.string.allowed, args);
            case "no_contacts" -> args.length == 0 ? target.getString(R.string.no_contacts) : target.getString(R.string.no_contacts, args);
            case "phoneblock_sync_failed" -> args.length == 0 ? target.getString(R.string.phoneblock_sync_failed) : target.getString(R.string.phoneblock_sync_failed, args);
            case "search" -> args.length == 0 ? target.getString(R.string.search) : target.getString(R.string.search, args);
            case "sounds" -> args.length == 0 ? target.getString(R.string.sounds) : target.getString(R.string.sounds, args);
            case "source" -> args.length == 0 ? target.getString(R.string.source) : target.getString(R.string.source, args);
            case "schedule_explain" -> args.length == 0 ? target.getString(R.string.schedule_explain) : target.getString(R.string.schedule_explain, args);
            case "clipboard_invalid" -> args.length == 0 ? target.getString(R.string.clipboard_invalid) : target.getString(R.string.clipboard_invalid, args);
            case "quiet_until" -> args.length == 0 ? target.getString(R.string.quiet_until) : target.getString(R.string.quiet_until, args);
            case "evidence_limits" -> args.length == 0 ? target.getString(R.string.evidence_limits) : target.getString(R.string.evidence_limits, args);
            case "palette" -> args.length == 0 ? target.getString(R.string.palette) : target.getString(R.string.palette, args);
            case "sample_secrecy" -> args.length == 0 ? target.getString(R.string.sample_secrecy) : target.getString(R.string.sample_secrecy, args);
            case "voicemail_listen" -> args.length == 0 ? target.getString(R.string.voicemail_listen) : target.getString(R.string.voicemail_listen, args);
            case "demo_counter" -> args.length == 0 ? target.getString(R.string.demo_counter) : target.getString(R.string.demo_counter, args);
            case "tag_none" -> args.length == 0 ? target.getString(R.string.tag_none) : target.getString(R.string.tag_none, args);
            case "tag_work" -> args.length == 0 ? target.getString(R.string.tag_work) : target.getString(R.string.tag_work, args);
            case "block_prefixes" -> args.length == 0 ? target.getString(R.string.block_prefixes) : target.getString(R.string.block_prefixes, args);
            case "community_explain" -> args.length == 0 ? target.getString(R.string.community_explain) : target.getString(R.string.community_explain, args);
            case "motion_sub" -> args.length == 0 ? target.getString(R.string.motion_sub) : target.getString(R.string.motion_sub, args);
            case "empty_blocked" -> args.length == 0 ? target.getString(R.string.empty_blocked) : target.getString(R.string.empty_blocked, args);
            case "greeting_delete_note" -> args.length == 0 ? target.getString(R.string.greeting_delete_note) : target.getString(R.string.greeting_delete_note, args);
            case "scam_catalog_sub" -> args.length == 0 ? target.getString(R.string.scam_catalog_sub) : target.getString(R.string.scam_catalog_sub, args);
            case "phoneblock_next" -> args.length == 0 ? target.getString(R.string.phoneblock_next) : target.getString(R.string.phoneblock_next, args);
            case "phoneblock_wait" -> args.length == 0 ? target.getString(R.string.phoneblock_wait) : target.getString(R.string.phoneblock_wait, args);
            case "remind_hour" -> args.length == 0 ? target.getString(R.string.remind_hour) : target.getString(R.string.remind_hour, args);
            case "pause_blocking" -> args.length == 0 ? target.getString(R.string.pause_blocking) : target.getString(R.string.pause_blocking, args);
            case "greeting_carrier" -> args.length == 0 ? target.getString(R.string.greeting_carrier) : target.getString(R.string.greeting_carrier, args);
            case "offline_check" -> args.length == 0 ? target.getString(R.string.offline_check) : target.getString(R.string.offline_check, args);
            case "advice_urgency" -> args.length == 0 ? target.getString(R.string.advice_urgency) : target.getString(R.string.advice_urgency, args);
            case "legacy_reminder" -> args.length == 0 ? target.getString(R.string.legacy_reminder) : target.getString(R.string.legacy_reminder, args);
            case "sms_sender_exact" -> args.length == 0 ? target.getString(R.string.sms_sender_exact) : target.getString(R.string.sms_sender_exact, args);
            case "spam_done" -> args.length == 0 ? target.getString(R.string.spam_done) : target.getString(R.string.spam_done, args);
            case "sms_sender_match" -> args.length == 0 ? target.getString(R.string.sms_sender_match) : target.getString(R.string.sms_sender_match, args);
            case "blocking" -> args.length == 0 ? target.getString(R.string.blocking) : target.getString(R.string.blocking, args);
            case "sms_sender_scope" -> args.length == 0 ? target.getString(R.string.sms_sender_scope) : target.getString(R.string.sms_sender_scope, args);
            case "sms_sender_shown" -> args.length == 0 ? target.getString(R.string.sms_sender_shown) : target.getString(R.string.sms_sender_shown, args);
            case "sms_sender_title" -> args.length == 0 ? target.getString(R.string.sms_sender_title) : target.getString(R.string.sms_sender_title, args);
            case "evidence_source" -> args.length == 0 ? target.getString(R.string.evidence_source) : target.getString(R.string.evidence_source, args);
            case "checked_calls" -> args.length == 0 ? target.getString(R.string.checked_calls) : target.getString(R.string.checked_calls, args);
            case "enter_number" -> args.length == 0 ? target.getString(R.string.enter_number) : target.getString(R.string.enter_number, args);
            case "privacy_body" -> args.length == 0 ? target.getString(R.string.privacy_body) : target.getString(R.string.privacy_body, args);
            case "demo_restart" -> args.length == 0 ? target.getString(R.string.demo_restart) : target.getString(R.string.demo_restart, args);
            case "import_block_confirm" -> args.length == 0 ? target.getString(R.string.import_block_confirm) : target.getString(R.string.import_block_confirm, args);
            case "risk_family" -> args.length == 0 ? target.getString(R.string.risk_family) : target.getString(R.string.risk_family, args);
            case "blocked_event" -> args.length == 0 ? target.getString(R.string.blocked_event) : target.getString(R.string.blocked_event, args);
            case "hero_sub" -> args.length == 0 ? target.getString(R.string.hero_sub) : target.getString(R.string.hero_sub, args);
            case "risk_cash_courier" -> args.length == 0 ? target.getString(R.string.risk_cash_courier) : target.getString(R.string.risk_cash_courier, args);
            case "popup_sub" -> args.length == 0 ? target.getString(R.string.popup_sub) : target.getString(R.string.popup_sub, args);
            // Returned by alertKeyFor for the safe_account, cash_courier and payment sections.
            case "alert_money" -> args.length == 0 ? target.getString(R.string.alert_money) : target.getString(R.string.alert_money, args);
            case "import_confirm" -> args.length == 0 ? target.getString(R.string.import_confirm) : target.getString(R.string.import_confirm, args);
            case "rejected" -> args.length == 0 ? target.getString(R.string.rejected) : target.getString(R.string.rejected, args);
            case "blocked_total" -> args.length == 0 ? target.getString(R.string.blocked_total) : target.getString(R.string.blocked_total, args);
            case "risk_obscured_url" -> args.length == 0 ? target.getString(R.string.risk_obscured_url) : target.getString(R.string.risk_obscured_url, args);
            case "advice_family" -> args.length == 0 ? target.getString(R.string.advice_family) : target.getString(R.string.advice_family, args);
            // Label for the warning_voice switch in showAlertOptions; its preference key and label
            // key differ, so the two arrays there must stay aligned.
            case "alert_voice" -> args.length == 0 ? target.getString(R.string.alert_voice) : target.getString(R.string.alert_voice, args);
            case "level_personal" -> args.length == 0 ? target.getString(R.string.level_personal) : target.getString(R.string.level_personal, args);
            // Fallback key of alertKeyFor when no listed section matched.
            case "alert_general" -> args.length == 0 ? target.getString(R.string.alert_general) : target.getString(R.string.alert_general, args);
            case "advice_refund_fee" -> args.length == 0 ? target.getString(R.string.advice_refund_fee) : target.getString(R.string.advice_refund_fee, args);
            case "system_settings" -> args.length == 0 ? target.getString(R.string.system_settings) : target.getString(R.string.system_settings, args);
            case "quiet_hour" -> args.length == 0 ? target.getString(R.string.quiet_hour) : target.getString(R.string.quiet_hour, args);
            case "database_pending" -> args.length == 0 ? target.getString(R.string.database_pending) : target.getString(R.string.database_pending, args);
            case "contacts" -> args.length == 0 ? target.getString(R.string.contacts) : target.getString(R.string.contacts, args);
            case "risk_refund_fee" -> args.length == 0 ? target.getString(R.string.risk_refund_fee) : target.getString(R.string.risk_refund_fee, args);
            case "greeting_stop_play" -> args.length == 0 ? target.getString(R.string.greeting_stop_play) : target.getString(R.string.greeting_stop_play, args);
            case "whatsapp_explain" -> args.length == 0 ? target.getString(R.string.whatsapp_explain) : target.getString(R.string.whatsapp_explain, args);
            case "future_time" -> args.length == 0 ? target.getString(R.string.future_time) : target.getString(R.string.future_time, args);
            case "product_pro_required" -> args.length == 0 ? target.getString(R.string.product_pro_required) : target.getString(R.string.product_pro_required, args);
            case "sound_preview" -> args.length == 0 ? target.getString(R.string.sound_preview) : target.getString(R.string.sound_preview, args);
            case "blocking_sub" -> args.length == 0 ? target.getString(R.string.blocking_sub) : target.getString(R.string.blocking_sub, args);
            case "quick_video_sub" -> args.length == 0 ? target.getString(R.string.quick_video_sub) : target.getString(R.string.quick_video_sub, args);
            case "database_sub" -> args.length == 0 ? target.getString(R.string.database_sub) : target.getString(R.string.database_sub, args);
            case "greeting_rerecord" -> args.length == 0 ? target.getString(R.string.greeting_rerecord) : target.getString(R.string.greeting_rerecord, args);
            case "delete_digit" -> args.length == 0 ? target.getString(R.string.delete_digit) : target.getString(R.string.delete_digit, args);
            case "greeting_play_failed" -> args.length == 0 ? target.getString(R.string.greeting_play_failed) : target.getString(R.string.greeting_play_failed, args);
            case "palette_platinum" -> args.length == 0 ? target.getString(R.string.palette_platinum) : target.getString(R.string.palette_platinum, args);
            case "source_licenses" -> args.length == 0 ? target.getString(R.string.source_licenses) : target.getString(R.string.source_licenses, args);
            // Note shown under the switches in showAlertOptions.
            case "alert_options_note" -> args.length == 0 ? target.getString(R.string.alert_options_note) : target.getString(R.string.alert_options_note, args);
            case "advice_cash_courier" -> args.length == 0 ? target.getString(R.string.advice_cash_courier) : target.getString(R.string.advice_cash_courier, args);
            case "advice_obscured_url" -> args.length == 0 ? target.getString(R.string.advice_obscured_url) : target.getString(R.string.advice_obscured_url, args);
            case "sounds_sub" -> args.length == 0 ? target.getString(R.string.sounds_sub) : target.getString(R.string.sounds_sub, args);
            case "home_prefix" -> args.length == 0 ? target.getString(R.string.home_prefix) : target.getString(R.string.home_prefix, args);
            case "privacy" -> args.length == 0 ? target.getString(R.string.privacy) : target.getString(R.string.privacy, args);
            case "contacts_limit" -> args.length == 0 ? target.getString(R.string.contacts_limit) : target.getString(R.string.contacts_limit, args);
            case "invalid_number" -> args.length == 0 ? target.getString(R.string.invalid_number) : target.getString(R.string.invalid_number, args);
            // Label sourceLabel gives numbers that are device contacts.
            case "contact_source" -> args.length == 0 ? target.getString(R.string.contact_source) : target.getString(R.string.contact_source, args);
            case "phoneblock_empty" -> args.length == 0 ? target.getString(R.string.phoneblock_empty) : target.getString(R.string.phoneblock_empty, args);
            case "unblock" -> args.length == 0 ? target.getString(R.string.unblock) : target.getString(R.string.unblock, args);
            case "phoneblock_token" -> args.length == 0 ? target.getString(R.string.phoneblock_token) : target.getString(R.string.phoneblock_token, args);
            case "unknown" -> args.length == 0 ? target.getString(R.string.unknown) : target.getString(R.string.unknown, args);
            case "risk_crypto_gift" -> args.length == 0 ? target.getString(R.string.risk_crypto_gift) : target.getString(R.string.risk_crypto_gift, args);
            case "report_spam" -> args.length == 0 ? target.getString(R.string.report_spam) : target.getString(R.string.report_spam, args);
            case "report_warn" -> args.length == 0 ? target.getString(R.string.report_warn) : target.getString(R.string.report_warn, args);
            case "phoneblock_downloading" -> args.length == 0 ? target.getString(R.string.phoneblock_downloading) : target.getString(R.string.phoneblock_downloading, args);
            case "greeting_empty" -> args.length == 0 ? target.getString(R.string.greeting_empty) : target.getString(R.string.greeting_empty, args);
            case "greeting_intro" -> args.length == 0 ? target.getString(R.string.greeting_intro) : target.getString(R.string.greeting_intro, args);
            case "risk_threat" -> args.length == 0 ? target.getString(R.string.risk_threat) : target.getString(R.string.risk_threat, args);
            case "greeting_ready" -> args.length == 0 ? target.getString(R.string.greeting_ready) : target.getString(R.string.greeting_ready, args);
            case "greeting_saved" -> args.length == 0 ? target.getString(R.string.greeting_saved) : target.getString(R.string.greeting_saved, args);
            case "greeting_title" -> args.length == 0 ? target.getString(R.string.greeting_title) : target.getString(R.string.greeting_title, args);
            case "advice_threat" -> args.length == 0 ? target.getString(R.string.advice_threat) : target.getString(R.string.advice_threat, args);
            case "voice_failed" -> args.length == 0 ? target.getString(R.string.voice_failed) : target.getString(R.string.voice_failed, args);
            case "palette_sapphire" -> args.length == 0 ? target.getString(R.string.palette_sapphire) : target.getString(R.string.palette_sapphire, args);
            case "local_records_sub" -> args.length == 0 ? target.getString(R.string.local_records_sub) : target.getString(R.string.local_records_sub, args);
            case "resume_protection" -> args.length == 0 ? target.getString(R.string.resume_protection) : target.getString(R.string.resume_protection, args);
            case "israel_count" -> args.length == 0 ? target.getString(R.string.israel_count) : target.getString(R.string.israel_count, args);
            case "spam_no_update" -> args.length == 0 ? target.getString(R.string.spam_no_update) : target.getString(R.string.spam_no_update, args);
            case "video_native" -> args.length == 0 ? target.getString(R.string.video_native) : target.getString(R.string.video_native, args);
            case "open_whatsapp" -> args.length == 0 ? target.getString(R.string.open_whatsapp) : target.getString(R.string.open_whatsapp, args);
            case "no_handler" -> args.length == 0 ? target.getString(R.string.no_handler) : target.getString(R.string.no_handler, args);
            case "smart_rules" -> args.length == 0 ? target.getString(R.string.smart_rules) : target.getString(R.string.smart_rules, args);
            case "exhibition_sub" -> args.length == 0 ? target.getString(R.string.exhibition_sub) : target.getString(R.string.exhibition_sub, args);
            case "check_message_sub" -> args.length == 0 ? target.getString(R.string.check_message_sub) : target.getString(R.string.check_message_sub, args);
            case "identity_evidence" -> args.length == 0 ? target.getString(R.string.identity_evidence) : target.getString(R.string.identity_evidence, args);
            case "spam_import_help" -> args.length == 0 ? target.getString(R.string.spam_import_help) : target.getString(R.string.spam_import_help, args);
            case "sms_busy" -> args.length == 0 ? target.getString(R.string.sms_busy) : target.getString(R.string.sms_busy, args);
            // Label sourceLabel gives names whose source is 'history'.
            case "history_source" -> args.length == 0 ? target.getString(R.string.history_source) : target.getString(R.string.history_source, args);
            case "setup_optional" -> args.length == 0 ? target.getString(R.string.setup_optional) : target.getString(R.string.setup_optional, args);
            case "speed_dial_sub" -> args.length == 0 ? target.getString(R.string.speed_dial_sub) : target.getString(R.string.speed_dial_sub, args);
            case "video_reload" -> args.length == 0 ? target.getString(R.string.video_reload) : target.getString(R.string.video_reload, args);
            case "reminder_set" -> args.length == 0 ? target.getString(R.string.reminder_set) : target.getString(R.string.reminder_set, args);
            case "voice_live_stopped" -> args.length == 0 ? target.getString(R.string.voice_live_stopped) : target.getString(R.string.voice_live_stopped, args);
            case "blocked" -> args.length == 0 ? target.getString(R.string.blocked) : target.getString(R.string.blocked, args);
            case "blocked_list" -> args.length == 0 ? target.getString(R.string.blocked_list) : target.getString(R.string.blocked_list, args);
            case "community_unavailable" -> args.length == 0 ? target.getString(R.string.community_unavailable) : target.getString(R.string.community_unavailable, args);
            case "phoneblock_token_hint" -> args.length == 0 ? target.getString(R.string.phoneblock_token_hint) : target.getString(R.string.phoneblock_token_hint, args);
            case "all" -> args.length == 0 ? target.getString(R.string.all) : target.getString(R.string.all, args);
            case "tag" -> args.length == 0 ? target.getString(R.string.tag) : target.getString(R.string.tag, args);
            case "usa" -> args.length == 0 ? target.getString(R.string.usa) : target.getString(R.string.usa, args);
            case "auto" -> args.length == 0 ? target.getString(R.string.auto) : target.getString(R.string.auto, args);
            case "back" -> args.length == 0 ? target.getString(R.string.back) : target.getString(R.string.back, args);
            case "call" -> args.length == 0 ? target.getString(R.string.call) : target.getString(R.string.call, args);
            case "copy" -> args.length == 0 ? target.getString(R.string.copy) : target.getString(R.string.copy, args);
            case "dark" -> args.length == 0 ? target.getString(R.string.dark) : target.getString(R.string.dark, args);
            case "name" -> args.length == 0 ? target.getString(R.string.name) : target.getString(R.string.name, args);
            case "note" -> args.length == 0 ? target.getString(R.string.note) : target.getString(R.string.note, args);
            case "save" -> args.length == 0 ? target.getString(R.string.save) : target.getString(R.string.save, args);
            case "soft" -> args.length == 0 ? target.getString(R.string.soft) : target.getString(R.string.soft, args);
            case "spam" -> args.length == 0 ? target.getString(R.string.spam) : target.getString(R.string.spam, args);
            case "palette_sub" -> args.length == 0 ? target.getString(R.string.palette_sub) : target.getString(R.string.palette_sub, args);
            case "evidence_reports" -> args.length == 0 ? target.getString(R.string.evidence_reports) : target.getString(R.string.evidence_reports, args);
            case "inactive" -> args.length == 0 ? target.getString(R.string.inactive) : target.getString(R.string.inactive, args);
            case "phoneblock_key_failed" -> args.length == 0 ? target.getString(R.string.phoneblock_key_failed) : target.getString(R.string.phoneblock_key_failed, args);
            case "video_load_failed" -> args.length == 0 ? target.getString(R.string.video_load_failed) : target.getString(R.string.video_load_failed, args);
            case "demo_action" -> args.length == 0 ? target.getString(R.string.demo_action) : target.getString(R.string.demo_action, args);
            case "sample_hospital" -> args.length == 0 ? target.getString(R.string.sample_hospital) : target.getString(R.string.sample_hospital, args);
            case "voice_quality" -> args.length == 0 ? target.getString(R.string.voice_quality) : target.getString(R.string.voice_quality, args);
            case "outgoing" -> args.length == 0 ? target.getString(R.string.outgoing) : target.getString(R.string.outgoing, args);
            case "remind_tomorrow" -> args.length == 0 ? target.getString(R.string.remind_tomorrow) : target.getString(R.string.remind_tomorrow, args);
            case "about" -> args.length == 0 ? target.getString(R.string.about) : target.getString(R.string.about, args);
            case "incoming" -> args.length == 0 ? target.getString(R.string.incoming) : target.getString(R.string.incoming, args);
            case "block" -> args.length == 0 ? target.getString(R.string.block) : target.getString(R.string.block, args);
            case "calls" -> args.length == 0 ? target.getString(R.string.calls) : target.getString(R.string.calls, args);
            case "check" -> args.length == 0 ? target.getString(R.string.check) : target.getString(R.string.check, args);
            // Text of the only button in the showAlertOptions dialog.
            case "close" -> args.length == 0 ? target.getString(R.string.close) : target.getString(R.string.close, args);
            case "fraud" -> args.length == 0 ? target.getString(R.string.fraud) : target.getString(R.string.fraud, args);
            case "light" -> args.length == 0 ? target.getString(R.string.light) : target.getString(R.string.light, args);
            case "popup" -> args.length == 0 ? target.getString(R.string.popup) : target.getString(R.string.popup, args);
            case "saved" -> args.length == 0 ? target.getString(R.string.saved) : target.getString(R.string.saved, args);
            case "stats" -> args.length == 0 ? target.getString(R.string.stats) : target.getString(R.string.stats, args);
            case "theme" -> args.length == 0 ? target.getString(R.string.theme) : target.getString(R.string.theme, args);
            case "video" -> args.length == 0 ? target.getString(R.string.video) : target.getString(R.string.video, args);
            case "risk_found" -> args.length == 0 ? target.getString(R.string.risk_found) : target.getString(R.string.risk_found, args);
            case "plus_prefix" -> args.length == 0 ? target.getString(R.string.plus_prefix) : target.getString(R.string.plus_prefix, args);
            case "sample_otp" -> args.length == 0 ? target.getString(R.string.sample_otp) : target.getString(R.string.sample_otp, args);
            case "voice_record" -> args.length == 0 ? target.getString(R.string.voice_record) : target.getString(R.string.voice_record, args);
            case "phoneblock_offline" -> args.length == 0 ? target.getString(R.string.phoneblock_offline) : target.getString(R.string.phoneblock_offline, args);
            case "stats_note" -> args.length == 0 ? target.getString(R.string.stats_note) : target.getString(R.string.stats_note, args);
            case "schedule_on" -> args.length == 0 ? target.getString(R.string.schedule_on) : target.getString(R.string.schedule_on, args);
            case "save_name" -> args.length == 0 ? target.getString(R.string.save_name) : target.getString(R.string.save_name, args);
            case "demo_footer" -> args.length == 0 ? target.getString(R.string.demo_footer) : target.getString(R.string.demo_footer, args);
            case "notify_categories" -> args.length == 0 ? target.getString(R.string.notify_categories) : target.getString(R.string.notify_categories, args);
            case "level_warn" -> args.length == 0 ? target.getString(R.string.level_warn) : target.getString(R.string.level_warn, args);
            case "export_sub" -> args.length == 0 ? target.getString(R.string.export_sub) : target.getString(R.string.export_sub, args);
            case "exhibition_body" -> args.length == 0 ? target.getString(R.string.exhibition_body) : target.getString(R.string.exhibition_body, args);
            case "sample_short_link" -> args.length == 0 ? target.getString(R.string.sample_short_link) : target.getString(R.string.sample_short_link, args);
            case "no_results" -> args.length == 0 ? target.getString(R.string.no_results) : target.getString(R.string.no_results, args);
            case "empty_message" -> args.length == 0 ? target.getString(R.string.empty_message) : target.getString(R.string.empty_message, args);
            case "voice_intro" -> args.length == 0 ? target.getString(R.string.voice_intro) : target.getString(R.string.voice_intro, args);
            case "voice_saved" -> args.length == 0 ? target.getString(R.string.voice_saved) : target.getString(R.string.voice_saved, args);
            case "voice_title" -> args.length == 0 ? target.getString(R.string.voice_title) : target.getString(R.string.voice_title, args);
            case "empty_favorites" -> args.length == 0 ? target.getString(R.string.empty_favorites) : target.getString(R.string.empty_favorites, args);
            case "online_reported" -> args.length == 0 ? target.getString(R.string.online_reported) : target.getString(R.string.online_reported, args);
            case "source_update" -> args.length == 0 ? target.getString(R.string.source_update) : target.getString(R.string.source_update, args);
            case "palette_gold" -> args.length == 0 ? target.getString(R.string.palette_gold) : target.getString(R.string.palette_gold, args);
            case "palette_hint" -> args.length == 0 ? target.getString(R.string.palette_hint) : target.getString(R.string.palette_hint, args);
            case "palette_ruby" -> args.length == 0 ? target.getString(R.string.palette_ruby) : target.getString(R.string.palette_ruby, args);
            case "community_match" -> args.length == 0 ? target.getString(R.string.community_match) : target.getString(R.string.community_match, args);
            case "risk_romance" -> args.length == 0 ? target.getString(R.string.risk_romance) : target.getString(R.string.risk_romance, args);
            case "spam_auto_title" -> args.length == 0 ? target.getString(R.string.spam_auto_title) : target.getString(R.string.spam_auto_title, args);
            case "permission_denied" -> args.length == 0 ? target.getString(R.string.permission_denied) : target.getString(R.string.permission_denied, args);
            case "restore_sub" -> args.length == 0 ? target.getString(R.string.restore_sub) : target.getString(R.string.restore_sub, args);
            case "paste_number" -> args.length == 0 ? target.getString(R.string.paste_number) : target.getString(R.string.paste_number, args);
            case "loading" -> args.length == 0 ? target.getString(R.string.loading) : target.getString(R.string.loading, args);
            case "product_activated" -> args.length == 0 ? target.getString(R.string.product_activated) : target.getString(R.string.product_activated, args);
            case "voice_mode_note" -> args.length == 0 ? target.getString(R.string.voice_mode_note) : target.getString(R.string.voice_mode_note, args);
            case "source_update_failed" -> args.length == 0 ? target.getString(R.string.source_update_failed) : target.getString(R.string.source_update_failed, args);
            case "sample_crypto_gift" -> args.length == 0 ? target.getString(R.string.sample_crypto_gift) : target.getString(R.string.sample_crypto_gift, args);
            case "prefix_invalid" -> args.length == 0 ? target.getString(R.string.prefix_invalid) : target.getString(R.string.prefix_invalid, args);
            case "phoneblock_explain" -> args.length == 0 ? target.getString(R.string.phoneblock_explain) : target.getString(R.string.phoneblock_explain, args);
            case "dial_tones_sub" -> args.length == 0 ? target.getString(R.string.dial_tones_sub) : target.getString(R.string.dial_tones_sub, args);
            case "phoneblock_disconnect" -> args.length == 0 ? target.getString(R.string.phoneblock_disconnect) : target.getString(R.string.phoneblock_disconnect, args);
            case "demo_notice" -> args.length == 0 ? target.getString(R.string.demo_notice) : target.getString(R.string.demo_notice, args);
            case "sample_police_settlement" -> args.length == 0 ? target.getString(R.string.sample_police_settlement) : target.getString(R.string.sample_police_settlement, args);
            case "no_risk_found" -> args.length == 0 ? target.getString(R.string.no_risk_found) : target.getString(R.string.no_risk_found, args);
            case "spam_wifi_only" -> args.length == 0 ? target.getString(R.string.spam_wifi_only) : target.getString(R.string.spam_wifi_only, args);
            case "silenced" -> args.length == 0 ? target.getString(R.string.silenced) : target.getString(R.string.silenced, args);
            case "spam_numbers_only" -> args.length == 0 ? target.getString(R.string.spam_numbers_only) : target.getString(R.string.spam_numbers_only, args);
            case "voice_uncertain" -> args.length == 0 ? target.getString(R.string.voice_uncertain) : target.getString(R.string.voice_uncertain, args);
            case "reminder_error" -> args.length == 0 ? target.getString(R.string.reminder_error) : target.getString(R.string.reminder_error, args);
            case "paste_message" -> args.length == 0 ? target.getString(R.string.paste_message) : target.getString(R.string.paste_message, args);
            case "schedule_start" -> args.length == 0 ? target.getString(R.string.schedule_start) : target.getString(R.string.schedule_start, args);
            case "reminder_saved" -> args.length == 0 ? target.getString(R.string.reminder_saved) : target.getString(R.string.reminder_saved, args);
            case "demo_paused" -> args.length == 0 ? target.getString(R.string.demo_paused) : target.getString(R.string.demo_paused, args);
            case "quick_check" -> args.length == 0 ? target.getString(R.string.quick_check) : target.getString(R.string.quick_check, args);
            case "remind_3hours" -> args.length == 0 ? target.getString(R.string.remind_3hours) : target.getString(R.string.remind_3hours, args);
            case "spam_last_update" -> args.length == 0 ? target.getString(R.string.spam_last_update) : target.getString(R.string.spam_last_update, args);
            case "quick_reply" -> args.length == 0 ? target.getString(R.string.quick_reply) : target.getString(R.string.quick_reply, args);
            case "phoneblock_account" -> args.length == 0 ? target.getString(R.string.phoneblock_account) : target.getString(R.string.phoneblock_account, args);
            case "quick_video" -> args.length == 0 ? target.getString(R.string.quick_video) : target.getString(R.string.quick_video, args);
            case "product_account_error" -> args.length == 0 ? target.getString(R.string.product_account_error) : target.getString(R.string.product_account_error, args);
            case "sms_sender_export" -> args.length == 0 ? target.getString(R.string.sms_sender_export) : target.getString(R.string.sms_sender_export, args);
            case "identity_note" -> args.length == 0 ? target.getString(R.string.identity_note) : target.getString(R.string.identity_note, args);
            case "sample_investment" -> args.length == 0 ? target.getString(R.string.sample_investment) : target.getString(R.string.sample_investment, args);
            case "source_update_notice" -> args.length == 0 ? target.getString(R.string.source_update_notice) : target.getString(R.string.source_update_notice, args);
            case "report_local_explain" -> args.length == 0 ? target.getString(R.string.report_local_explain) : target.getString(R.string.report_local_explain, args);
            case "privacy_export" -> args.length == 0 ? target.getString(R.string.privacy_export) : target.getString(R.string.privacy_export, args);
            case "spam_block" -> args.length == 0 ? target.getString(R.string.spam_block) : target.getString(R.string.spam_block, args);
            case "spam_export_done" -> args.length == 0 ? target.getString(R.string.spam_export_done) : target.getString(R.string.spam_export_done, args);
            case "spam_export_help" -> args.length == 0 ? target.getString(R.string.spam_export_help) : target.getString(R.string.spam_export_help, args);
            case "unanswered_delay" -> args.length == 0 ? target.getString(R.string.unanswered_delay) : target.getString(R.string.unanswered_delay, args);
            case "speed_dial" -> args.length == 0 ? target.getString(R.string.speed_dial) : target.getString(R.string.speed_dial, args);
            case "speed_hold" -> args.length == 0 ? target.getString(R.string.speed_hold) : target.getString(R.string.speed_hold, args);
            case "product_account_sub" -> args.length == 0 ? target.getString(R.string.product_account_sub) : target.getString(R.string.product_account_sub, args);
            case "unanswered_title" -> args.length == 0 ? target.getString(R.string.unanswered_title) : target.getString(R.string.unanswered_title, args);
            case "scam_no_lie" -> args.length == 0 ? target.getString(R.string.scam_no_lie) : target.getString(R.string.scam_no_lie, args);
            case "greeting_permission_ready" -> args.length == 0 ? target.getString(R.string.greeting_permission_ready) : target.getString(R.string.greeting_permission_ready, args);
            case "quiet_schedule" -> args.length == 0 ? target.getString(R.string.quiet_schedule) : target.getString(R.string.quiet_schedule, args);
            case "haptics" -> args.length == 0 ? target.getString(R.string.haptics) : target.getString(R.string.haptics, args);
            case "spam_auto_help" -> args.length == 0 ? target.getString(R.string.spam_auto_help) : target.getString(R.string.spam_auto_help, args);
            case "network_unknown" -> args.length == 0 ? target.getString(R.string.network_unknown) : target.getString(R.string.network_unknown, args);
            case "checked" -> args.length == 0 ? target.getString(R.string.checked) : target.getString(R.string.checked, args);
            case "sample_payment" -> args.length == 0 ? target.getString(R.string.sample_payment) : target.getString(R.string.sample_payment, args);
            case "demo_unknown_reason" -> args.length == 0 ? target.getString(R.string.demo_unknown_reason) : target.getString(R.string.demo_unknown_reason, args);
            case "demo_auto" -> args.length == 0 ? target.getString(R.string.demo_auto) : target.getString(R.string.demo_auto, args);
            case "demo_next" -> args.length == 0 ? target.getString(R.string.demo_next) : target.getString(R.string.demo_next, args);
            case "demo_spam" -> args.length == 0 ? target.getString(R.string.demo_spam) : target.getString(R.string.demo_spam, args);
            case "sms_sender_or_message" -> args.length == 0 ? target.getString(R.string.sms_sender_or_message) : target.getString(R.string.sms_sender_or_message, args);
            case "pause_sub" -> args.length == 0 ? target.getString(R.string.pause_sub) : target.getString(R.string.pause_sub, args);
            case "export_failed" -> args.length == 0 ? target.getString(R.string.export_failed) : target.getString(R.string.export_failed, args);
            case "sample_prize_fee" -> args.length == 0 ? target.getString(R.string.sample_prize_fee) : target.getString(R.string.sample_prize_fee, args);
            case "sample_family" -> args.length == 0 ? target.getString(R.string.sample_family) : target.getString(R.string.sample_family, args);
            case "quiet_confirm" -> args.length == 0 ? target.getString(R.string.quiet_confirm) : target.getString(R.string.quiet_confirm, args);
            case "readiness_sub" -> args.length == 0 ? target.getString(R.string.readiness_sub) : target.getString(R.string.readiness_sub, args);
            case "advice_romance" -> args.length == 0 ? target.getString(R.string.advice_romance) : target.getString(R.string.advice_romance, args);
            case "voice_mic_permission" -> args.length == 0 ? target.getString(R.string.voice_mic_permission) : target.getString(R.string.voice_mic_permission, args);
            // Text of the test button in showAlertOptions.
            case "test_warning_sound" -> args.length == 0 ? target.getString(R.string.test_warning_sound) : target.getString(R.string.test_warning_sound, args);
            case "alert_synthetic" -> args.length == 0 ? target.getString(R.string.alert_synthetic) : target.getString(R.string.alert_synthetic, args);
            case "risk_secrecy" -> args.length == 0 ? target.getString(R.string.risk_secrecy) : target.getString(R.string.risk_secrecy, args);
            case "voice_working" -> args.length == 0 ? target.getString(R.string.voice_working) : target.getString(R.string.voice_working, args);
            case "report_block" -> args.length == 0 ? target.getString(R.string.report_block) : target.getString(R.string.report_block, args);
            case "sms_sender_search" -> args.length == 0 ? target.getString(R.string.sms_sender_search) : target.getString(R.string.sms_sender_search, args);
            case "risk_police_settlement" -> args.length == 0 ? target.getString(R.string.risk_police_settlement) : target.getString(R.string.risk_police_settlement, args);
            case "connect" -> args.length == 0 ? target.getString(R.string.connect) : target.getString(R.string.connect, args);
            case "message" -> args.length == 0 ? target.getString(R.string.message) : target.getString(R.string.message, args);
            case "country" -> args.length == 0 ? target.getString(R.string.country) : target.getString(R.string.country, args);
            case "contacts_permission_sub" -> args.length == 0 ? target.getString(R.string.contacts_permission_sub) : target.getString(R.string.contacts_permission_sub, args);
            case "product_beta" -> args.length == 0 ? target.getString(R.string.product_beta) : target.getString(R.string.product_beta, args);
            case "level_directory" -> args.length == 0 ? target.getString(R.string.level_directory) : target.getString(R.string.level_directory, args);
            case "palette_glass" -> args.length == 0 ? target.getString(R.string.palette_glass) : target.getString(R.string.palette_glass, args);
            case "matching_local" -> args.length == 0 ? target.getString(R.string.matching_local) : target.getString(R.string.matching_local, args);
            case "crystal" -> args.length == 0 ? target.getString(R.string.crystal) : target.getString(R.string.crystal, args);
            case "empty_calls_sub" -> args.length == 0 ? target.getString(R.string.empty_calls_sub) : target.getString(R.string.empty_calls_sub, args);
            case "sms_empty" -> args.length == 0 ? target.getString(R.string.sms_empty) : target.getString(R.string.sms_empty, args);
            case "sms_later" -> args.length == 0 ? target.getString(R.string.sms_later) : target.getString(R.string.sms_later, args);
            case "restore" -> args.length == 0 ? target.getString(R.string.restore) : target.getString(R.string.restore, args);
            case "not_enabled" -> args.length == 0 ? target.getString(R.string.not_enabled) : target.getString(R.string.not_enabled, args);
            case "remind_15" -> args.length == 0 ? target.getString(R.string.remind_15) : target.getString(R.string.remind_15, args);
            case "reminders" -> args.length == 0 ? target.getString(R.string.reminders) : target.getString(R.string.reminders, args);
            case "protection_level" -> args.length == 0 ? target.getString(R.string.protection_level) : target.getString(R.string.protection_level, args);
            case "community_caution" -> args.length == 0 ? target.getString(R.string.community_caution) : target.getString(R.string.community_caution, args);
            case "permissions" -> args.length == 0 ? target.getString(R.string.permissions) : target.getString(R.string.permissions, args);
            case "schedule_end" -> args.length == 0 ? target.getString(R.string.schedule_end) : target.getString(R.string.schedule_end, args);
            case "schedule_off" -> args.length == 0 ? target.getString(R.string.schedule_off) : target.getString(R.string.schedule_off, args);
            case "app_name" -> args.length == 0 ? target.getString(R.string.app_name) : target.getString(R.string.app_name, args);
            case "sample_delivery" -> args.length == 0 ? target.getString(R.string.sample_delivery) : target.getString(R.string.sample_delivery, args);
            case "csv_help_body" -> args.length == 0 ? target.getString(R.string.csv_help_body) : target.getString(R.string.csv_help_body, args);
            case "evidence_category" -> args.length == 0 ? target.getString(R.string.evidence_category) : target.getString(R.string.evidence_category, args);
            case "advice_hospital" -> args.length == 0 ? target.getString(R.string.advice_hospital) : target.getString(R.string.advice_hospital, args);
            case "file_too_large" -> args.length == 0 ? target.getString(R.string.file_too_large) : target.getString(R.string.file_too_large, args);
            case "schedule_active" -> args.length == 0 ? target.getString(R.string.schedule_active) : target.getString(R.string.schedule_active, args);
            case "quick_lookup_sub" -> args.length == 0 ? target.getString(R.string.quick_lookup_sub) : target.getString(R.string.quick_lookup_sub, args);
            case "remove_favorite" -> args.length == 0 ? target.getString(R.string.remove_favorite) : target.getString(R.string.remove_favorite, args);
            case "search_results" -> args.length == 0 ? target.getString(R.string.search_results) : target.getString(R.string.search_results, args);
            case "sample_threat" -> args.length == 0 ? target.getString(R.string.sample_threat) : target.getString(R.string.sample_threat, args);
            case "product_account" -> args.length == 0 ? target.getString(R.string.product_account) : target.getString(R.string.product_account, args);
            case "sample_refund_fee" -> args.length == 0 ? target.getString(R.string.sample_refund_fee) : target.getString(R.string.sample_refund_fee, args);
            case "notifications" -> args.length == 0 ? target.getString(R.string.notifications) : target.getString(R.string.notifications, args);
            case "why_result" -> args.length == 0 ? target.getString(R.string.why_result) : target.getString(R.string.why_result, args);
            case "advice_impersonation" -> args.length == 0 ? target.getString(R.string.advice_impersonation) : target.getString(R.string.advice_impersonation, args);
            case "quick_sms" -> args.length == 0 ? target.getString(R.string.quick_sms) : target.getString(R.string.quick_sms, args);
            case "warning_sound_sub" -> args.length == 0 ? target.getString(R.string.warning_sound_sub) : target.getString(R.string.warning_sound_sub, args);
            // Label sourceLabel gives the source 'local'.
            case "local_name" -> args.length == 0 ? target.getString(R.string.local_name) : target.getString(R.string.local_name, args);
            case "local_spam" -> args.length == 0 ? target.getString(R.string.local_spam) : target.getString(R.string.local_spam, args);
            case "sensations" -> args.length == 0 ? target.getString(R.string.sensations) : target.getString(R.string.sensations, args);
            case "local_spam_note" -> args.length == 0 ? target.getString(R.string.local_spam_note) : target.getString(R.string.local_spam_note, args);
            case "risk_hospital" -> args.length == 0 ? target.getString(R.string.risk_hospital) : target.getString(R.string.risk_hospital, args);
            case "dial_hint" -> args.length == 0 ? target.getString(R.string.dial_hint) : target.getString(R.string.dial_hint, args);
            case "sms_arriving" -> args.length == 0 ? target.getString(R.string.sms_arriving) : target.getString(R.string.sms_arriving, args);
            case "schedule_enable" -> args.length == 0 ? target.getString(R.string.schedule_enable) : target.getString(R.string.schedule_enable, args);
            case "tag_personal" -> args.length == 0 ? target.getString(R.string.tag_personal) : target.getString(R.string.tag_personal, args);
            case "sample_urgency" -> args.length == 0 ? target.getString(R.string.sample_urgency) : target.getString(R.string.sample_urgency, args);
            case "pause_confirm" -> args.length == 0 ? target.getString(R.string.pause_confirm) : target.getString(R.string.pause_confirm, args);
            case "quiet_sub" -> args.length == 0 ? target.getString(R.string.quiet_sub) : target.getString(R.string.quiet_sub, args);
            case "check_message" -> args.length == 0 ? target.getString(R.string.check_message) : target.getString(R.string.check_message, args);
            case "speed_confirm" -> args.length == 0 ? target.getString(R.string.speed_confirm) : target.getString(R.string.speed_confirm, args);
            case "block_confirm" -> args.length == 0 ? target.getString(R.string.block_confirm) : target.getString(R.string.block_confirm, args);
            case "free_sources" -> args.length == 0 ? target.getString(R.string.free_sources) : target.getString(R.string.free_sources, args);
            case "matched_phrase" -> args.length == 0 ? target.getString(R.string.matched_phrase) : target.getString(R.string.matched_phrase, args);
            case "advice_remote_access" -> args.length == 0 ? target.getString(R.string.advice_remote_access) : target.getString(R.string.advice_remote_access, args);
            case "risk_impersonation" -> args.length == 0 ? target.getString(R.string.risk_impersonation) : target.getString(R.string.risk_impersonation, args);
            case "about_body" -> args.length == 0 ? target.getString(R.string.about_body) : target.getString(R.string.about_body, args);
            case "settings" -> args.length == 0 ? target.getString(R.string.settings) : target.getString(R.string.settings, args);
            case "import_directory" -> args.length == 0 ? target.getString(R.string.import_directory) : target.getString(R.string.import_directory, args);
            case "no_data_sub" -> args.length == 0 ? target.getString(R.string.no_data_sub) : target.getString(R.string.no_data_sub, args);
            case "voice_result_detail" -> args.length == 0 ? target.getString(R.string.voice_result_detail) : target.getString(R.string.voice_result_detail, args);
            case "advice_secrecy" -> args.length == 0 ? target.getString(R.string.advice_secrecy) : target.getString(R.string.advice_secrecy, args);
            case "import_done" -> args.length == 0 ? target.getString(R.string.import_done) : target.getString(R.string.import_done, args);
            case "official_source" -> args.length == 0 ? target.getString(R.string.official_source) : target.getString(R.string.official_source, args);
            case "unanswered_minutes" -> args.length == 0 ? target.getString(R.string.unanswered_minutes) : target.getString(R.string.unanswered_minutes, args);
            case "online_check" -> args.length == 0 ? target.getString(R.string.online_check) : target.getString(R.string.online_check, args);
            case "community_no_match" -> args.length == 0 ? target.getString(R.string.community_no_match) : target.getString(R.string.community_no_match, args);
            case "free_sources_limits" -> args.length == 0 ? target.getString(R.string.free_sources_limits) : target.getString(R.string.free_sources_limits, args);
            case "voice_no_flag" -> args.length == 0 ? target.getString(R.string.voice_no_flag) : target.getString(R.string.voice_no_flag, args);
            case "empty_calls" -> args.length == 0 ? target.getString(R.string.empty_calls) : target.getString(R.string.empty_calls, args);
            case "speed_assign_sub" -> args.length == 0 ? target.getString(R.string.speed_assign_sub) : target.getString(R.string.speed_assign_sub, args);
            case "allowed_sub" -> args.length == 0 ? target.getString(R.string.allowed_sub) : target.getString(R.string.allowed_sub, args);
            case "risk_remote_access" -> args.length == 0 ? target.getString(R.string.risk_remote_access) : target.getString(R.string.risk_remote_access, args);
            case "voice_record_notice" -> args.length == 0 ? target.getString(R.string.voice_record_notice) : target.getString(R.string.voice_record_notice, args);
            case "phoneblock_sensitivity" -> args.length == 0 ? target.getString(R.string.phoneblock_sensitivity) : target.getString(R.string.phoneblock_sensitivity, args);
            case "greeting_delete" -> args.length == 0 ? target.getString(R.string.greeting_delete) : target.getString(R.string.greeting_delete, args);
            case "spam_auto_update" -> args.length == 0 ? target.getString(R.string.spam_auto_update) : target.getString(R.string.spam_auto_update, args);
            case "open_card" -> args.length == 0 ? target.getString(R.string.open_card) : target.getString(R.string.open_card, args);
            case "deleted" -> args.length == 0 ? target.getString(R.string.deleted) : target.getString(R.string.deleted, args);
            case "advice_job_deposit" -> args.length == 0 ? target.getString(R.string.advice_job_deposit) : target.getString(R.string.advice_job_deposit, args);
            case "restore_confirm" -> args.length == 0 ? target.getString(R.string.restore_confirm) : target.getString(R.string.restore_confirm, args);
            case "greeting_export" -> args.length == 0 ? target.getString(R.string.greeting_export) : target.getString(R.string.greeting_export, args);
            case "haptics_sub" -> args.length == 0 ? target.getString(R.string.haptics_sub) : target.getString(R.string.haptics_sub, args);
            // Returned by blockReason when sync is on and the number is directory spam.
            case "reason_directory" -> args.length == 0 ? target.getString(R.string.reason_directory) : target.getString(R.string.reason_directory, args);
            case "greeting_failed" -> args.length == 0 ? target.getString(R.string.greeting_failed) : target.getString(R.string.greeting_failed, args);
            case "voice_model_detail" -> args.length == 0 ? target.getString(R.string.voice_model_detail) : target.getString(R.string.voice_model_detail, args);
            case "free_sources_summary" -> args.length == 0 ? target.getString(R.string.free_sources_summary) : target.getString(R.string.free_sources_summary, args);
            case "notification_sub" -> args.length == 0 ? target.getString(R.string.notification_sub) : target.getString(R.string.notification_sub, args);
            case "demo_action_done" -> args.length == 0 ? target.getString(R.string.demo_action_done) : target.getString(R.string.demo_action_done, args);
            case "palette_emerald" -> args.length == 0 ? target.getString(R.string.palette_emerald) : target.getString(R.string.palette_emerald, args);
            case "data_tools" -> args.length == 0 ? target.getString(R.string.data_tools) : target.getString(R.string.data_tools, args);
            case "phoneblock_threshold" -> args.length == 0 ? target.getString(R.string.phoneblock_threshold) : target.getString(R.string.phoneblock_threshold, args);
            case "report_personal_only" -> args.length == 0 ? target.getString(R.string.report_personal_only) : target.getString(R.string.report_personal_only, args);
            case "restore_done" -> args.length == 0 ? target.getString(R.string.restore_done) : target.getString(R.string.restore_done, args);
            case "voice_call_unavailable" -> args.length == 0 ? target.getString(R.string.voice_call_unavailable) : target.getString(R.string.voice_call_unavailable, args);
            case "dialpad" -> args.length == 0 ? target.getString(R.string.dialpad) : target.getString(R.string.dialpad, args);
            case "source_count" -> args.length == 0 ? target.getString(R.string.source_count) : target.getString(R.string.source_count, args);
            case "undo_report" -> args.length == 0 ? target.getString(R.string.undo_report) : target.getString(R.string.undo_report, args);
            case "source_stale" -> args.length == 0 ? target.getString(R.string.source_stale) : target.getString(R.string.source_stale, args);
            case "local_matches" -> args.length == 0 ? target.getString(R.string.local_matches) : target.getString(R.string.local_matches, args);
            case "online_no_match" -> args.length == 0 ? target.getString(R.string.online_no_match) : target.getString(R.string.online_no_match, args);
            case "connections" -> args.length == 0 ? target.getString(R.string.connections) : target.getString(R.string.connections, args);
            case "tag_delivery" -> args.length == 0 ? target.getString(R.string.tag_delivery) : target.getString(R.string.tag_delivery, args);
            case "sample_impersonation" -> args.length == 0 ? target.getString(R.string.sample_impersonation) : target.getString(R.string.sample_impersonation, args);
            case "phoneblock_evidence" -> args.length == 0 ? target.getString(R.string.phoneblock_evidence) : target.getString(R.string.phoneblock_evidence, args);
            case "start_feature1" -> args.length == 0 ? target.getString(R.string.start_feature1) : target.getString(R.string.start_feature1, args);
            case "start_feature2" -> args.length == 0 ? target.getString(R.string.start_feature2) : target.getString(R.string.start_feature2, args);
            case "start_feature3" -> args.length == 0 ? target.getString(R.string.start_feature3) : target.getString(R.string.start_feature3, args);
            case "scam_catalog" -> args.length == 0 ? target.getString(R.string.scam_catalog) : target.getString(R.string.scam_catalog, args);
            case "repeat_number" -> args.length == 0 ? target.getString(R.string.repeat_number) : target.getString(R.string.repeat_number, args);
            case "risk_prize_fee" -> args.length == 0 ? target.getString(R.string.risk_prize_fee) : target.getString(R.string.risk_prize_fee, args);
            case "sample_safe_account" -> args.length == 0 ? target.getString(R.string.sample_safe_account) : target.getString(R.string.sample_safe_account, args);
            case "reminders_count" -> args.length == 0 ? target.getString(R.string.reminders_count) : target.getString(R.string.reminders_count, args);
            case "note_hint" -> args.length == 0 ? target.getString(R.string.note_hint) : target.getString(R.string.note_hint, args);
            case "spam_names_updated" -> args.length == 0 ? target.getString(R.string.spam_names_updated) : target.getString(R.string.spam_names_updated, args);
            case "database" -> args.length == 0 ? target.getString(R.string.database) : target.getString(R.string.database, args);
            case "phoneblock_personal" -> args.length == 0 ? target.getString(R.string.phoneblock_personal) : target.getString(R.string.phoneblock_personal, args);
            case "appearance" -> args.length == 0 ? target.getString(R.string.appearance) : target.getString(R.string.appearance, args);
            case "reminder_timing" -> args.length == 0 ? target.getString(R.string.reminder_timing) : target.getString(R.string.reminder_timing, args);
            case "change_assignment" -> args.length == 0 ? target.getString(R.string.change_assignment) : target.getString(R.string.change_assignment, args);
            case "evidence_rule" -> args.length == 0 ? target.getString(R.string.evidence_rule) : target.getString(R.string.evidence_rule, args);
            case "empty_favorites_sub" -> args.length == 0 ? target.getString(R.string.empty_favorites_sub) : target.getString(R.string.empty_favorites_sub, args);
            case "sample_remote_access" -> args.length == 0 ? target.getString(R.string.sample_remote_access) : target.getString(R.string.sample_remote_access, args);
            case "empty_blocked_sub" -> args.length == 0 ? target.getString(R.string.empty_blocked_sub) : target.getString(R.string.empty_blocked_sub, args);
            case "whatsapp_title" -> args.length == 0 ? target.getString(R.string.whatsapp_title) : target.getString(R.string.whatsapp_title, args);
            case "remind_custom" -> args.length == 0 ? target.getString(R.string.remind_custom) : target.getString(R.string.remind_custom, args);
            case "add_number" -> args.length == 0 ? target.getString(R.string.add_number) : target.getString(R.string.add_number, args);
            // Returned by alertKeyFor when an otp section matched and none of hospital,
            // police_settlement or family did.
            case "alert_code" -> args.length == 0 ? target.getString(R.string.alert_code) : target.getString(R.string.alert_code, args);
            // Heading of the card added by addWarningNote.
            case "alert_next" -> args.length == 0 ? target.getString(R.string.alert_next) : target.getString(R.string.alert_next, args);
            // Label for the warning_text switch in showAlertOptions, the same preference
            // addWarningNote checks.
            case "alert_text" -> args.length == 0 ? target.getString(R.string.alert_text) : target.getString(R.string.alert_text, args);
            case "video_permissions" -> args.length == 0 ? target.getString(R.string.video_permissions) : target.getString(R.string.video_permissions, args);
            // Here the preference key and the label key are the same, unlike the voice and text
            // switches in showAlertOptions.
            case "warning_sound" -> args.length == 0 ? target.getString(R.string.warning_sound) : target.getString(R.string.warning_sound, args);
            case "greeting_record" -> args.length == 0 ? target.getString(R.string.greeting_record) : target.getString(R.string.greeting_record, args);
            case "local_records" -> args.length == 0 ? target.getString(R.string.local_records) : target.getString(R.string.local_records, args);
            case "allow_contacts" -> args.length == 0 ? target.getString(R.string.allow_contacts) : target.getString(R.string.allow_contacts, args);
            case "exhibition" -> args.length == 0 ? target.getString(R.string.exhibition) : target.getString(R.string.exhibition, args);
            case "privacy_badge" -> args.length == 0 ? target.getString(R.string.privacy_badge) : target.getString(R.string.privacy_badge, args);
            case "directory_count" -> args.length == 0 ? target.getString(R.string.directory_count) : target.getString(R.string.directory_count, args);
            case "ena_reminder" -> args.length == 0 ? target.getString(R.string.ena_reminder) : target.getString(R.string.ena_reminder, args);
            case "active_sub" -> args.length == 0 ? target.getString(R.string.active_sub) : target.getString(R.string.active_sub, args);
            case "spam_add" -> args.length == 0 ? target.getString(R.string.spam_add) : target.getString(R.string.spam_add, args);
            case "international" -> args.length == 0 ? target.getString(R.string.international) : target.getString(R.string.international, args);
            case "protected_number" -> args.length == 0 ? target.getString(R.string.protected_number) : target.getString(R.string.protected_number, args);
            case "demo_playing" -> args.length == 0 ? target.getString(R.string.demo_playing) : target.getString(R.string.demo_playing, args);
            case "spam_choose" -> args.length == 0 ? target.getString(R.string.spam_choose) : target.getString(R.string.spam_choose, args);
            case "voicemail_unavailable" -> args.length == 0 ? target.getString(R.string.voicemail_unavailable) : target.getString(R.string.voicemail_unavailable, args);
            // Label sourceLabel uses when a call has no name and no contact or local source.
            case "no_data" -> args.length == 0 ? target.getString(R.string.no_data) : target.getString(R.string.no_data, args);
            case "not_assigned" -> args.length == 0 ? target.getString(R.string.not_assigned) : target.getString(R.string.not_assigned, args);
            case "advice_police_settlement" -> args.length == 0 ? target.getString(R.string.advice_police_settlement) : target.getString(R.string.advice_police_settlement, args);
            case "import_sub" -> args.length == 0 ? target.getString(R.string.import_sub) : target.getString(R.string.import_sub, args);
            case "role_unavailable" -> args.length == 0 ? target.getString(R.string.role_unavailable) : target.getString(R.string.role_unavailable, args);
            // Unknown keys fail with the key in the message instead of returning empty text, so a
            // missing case shows up the first time that key is used.
            default -> throw new IllegalArgumentException("Unknown string key: " + key);
        };
    }
}
