package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.AtomicFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network, account, community list, CSV and settings helpers. Each outside address is read once
 * from a JVM system property, with the real address as default, so a run can point it at a local
 * stand-in.
 */
public final class CallBlockUtils {
    /** PhoneBlock API base; paths such as "test" or "num/..." are appended. */
    public static final String PHONEBLOCK_API = System.getProperty("call369.phoneblock.api", "https://phoneblock.net/phoneblock/api/");
    /** Community list (JSON); its detached signature is at the same address plus ".sig". */
    public static final String COMMUNITY_URL = System.getProperty("call369.community.url", "https://callshield.example/community/list.json");
    /** Vendor origin of the product API and the account page. */
    public static final String VENDOR_ORIGIN = System.getProperty("call369.vendor.origin", "https://vendor.example");
    /**
     * Public key the community list is signed with (SHA256withRSA), X.509 SubjectPublicKeyInfo
     * DER in Base64. It is the stand-in's key in stubs/; a release needs the list publisher's key.
     */
    private static final String COMMUNITY_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvQoZekOj/s+64mJfxt6hTIwz8VmJzksqKJQYjvCr9aBHOEkROzu4/MGZVNPHJACDHF+jLMx//YI9CIuH9wyBQfGnzKF8jN5oYDEpi62KFzyUgvzwwKgaMTfNyzaFfQDAFPjUs4B8blG1UyQv5sKv94BUUrBesL2gnl0mVo/haOGEYCP+wXfy3sNfSnXMeLMjufTAx5JoI6JhrKrxckf07xLZfMiLTAuH1YvGZtL9g+97YnuZ8NxCK1sTaEi/6XfrK6Cz0aO8mw4kvD6FJ5la5Cia+xBnkqyQoFblHn56aOMpvGoO0KCEJQVfHrNmq1A5bqgjFiDru3FG8Zr79hTbOwIDAQAB";
    private static final int TIMEOUT_MS = 15_000;
    private static volatile Snapshot community;

    public static final String[] flagKeys = {"blocking", "import_block", "block_international", "popup", "warning_sound", "warning_voice", "warning_text", "sounds", "dial_tones", "haptics", "motion", "community_enabled", "phoneblock_offline", "spam_auto_update", "spam_wifi_only", "spam_export_names", "spam_export_senders", "unanswered_reminders"};
    public static final String[] scheduleKeys = {"schedule_enabled", "schedule_days", "schedule_start", "schedule_end"};
    public static final String[] settingKeys = {"country", "home_prefix", "block_prefixes", "notify_mode", "theme", "language", "sound_style", "palette", "unanswered_delay", "phoneblock_threshold"};

    private CallBlockUtils() {
    }

    /**
     * The one HTTPS core: https only, no redirects (so a token or cookie is never forwarded), no
     * caches. A non-2xx status throws HttpStatusException with Retry-After as epoch ms (or 0); a
     * body over maxBytes throws IOException. A non-null body is POSTed as JSON.
     */
    private static void request(String url, String token, String cookie, JSONObject body, OutputStream out, int maxBytes, int timeoutMs) throws IOException {
        URLConnection opened = new URL(url).openConnection();
        if (!(opened instanceof HttpsURLConnection)) throw new IOException("HTTPS required");
        HttpsURLConnection connection = (HttpsURLConnection) opened;
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            if (token != null && !token.isEmpty()) connection.setRequestProperty("Authorization", "Bearer " + token);
            if (cookie != null && !cookie.isEmpty()) connection.setRequestProperty("Cookie", cookie);
            if (body != null) {
                byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(data.length);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(data);
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                String retry = connection.getHeaderField("Retry-After");
                long resumeAt = retry != null && retry.trim().matches("[0-9]{1,9}")
                        ? System.currentTimeMillis() + Long.parseLong(retry.trim()) * 1000L
                        : connection.getHeaderFieldDate("Retry-After", 0L);
                throw new HttpStatusException(resumeAt, code);
            }
            try (InputStream input = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                long total = 0;
                for (int n; (n = input.read(buffer)) != -1; ) {
                    total += n;
                    if (total > maxBytes) throw new IOException("Response too large");
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /** GET with a Bearer token; returns the body. */
    public static byte[] fetchBytes(String url, String bearerToken, int maxBytes, int timeoutMs) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        request(url, bearerToken, null, null, out, maxBytes, timeoutMs);
        return out.toByteArray();
    }

    /** Streams PhoneBlock API base + relPath into dest with the saved token; never truncates. */
    public static void downloadToFile(Context context, String relPath, File dest, int maxBytes) throws IOException {
        String token = context.getSharedPreferences("phoneblock-private", Context.MODE_PRIVATE).getString("token", "");
        try (OutputStream out = new FileOutputStream(dest)) {
            request(PHONEBLOCK_API + relPath, token, null, null, out, maxBytes, TIMEOUT_MS);
        }
    }

    /** GET (null body) or POST to the vendor API; the answer must be a JSON object. */
    public static JSONObject sendJsonRequest(String path, JSONObject body, String cookie) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        request(VENDOR_ORIGIN + path, null, cookie, body, out, 65536, TIMEOUT_MS);
        return new JSONObject(out.toString("UTF-8"));
    }

    /** Asks PhoneBlock about one number; returns the string key "online_reported" or "online_no_match", or "online_failed" for a number that is not E.164. */
    public static String lookupOnline(Context context, CallInfo info) throws IOException, JSONException {
        if (!AppUtils.isE164(info.number)) return "online_failed";
        String token = context.getSharedPreferences("phoneblock-private", Context.MODE_PRIVATE).getString("token", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        request(PHONEBLOCK_API + "num/" + Uri.encode(info.number), token, null, null, out, 65536, TIMEOUT_MS);
        JSONObject result = new JSONObject(out.toString("UTF-8"));
        return !result.optBoolean("whiteListed") && (result.optBoolean("blackListed") || result.optInt("votes") >= BlocklistCache.getThreshold(context))
                ? "online_reported" : "online_no_match";
    }

    public static boolean isPhoneBlockEnabled(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("phoneblock_enabled", false)
                && !context.getSharedPreferences("phoneblock-private", Context.MODE_PRIVATE).getString("token", "").isEmpty();
    }

    public static void saveToken(Context context, String token) {
        context.getSharedPreferences("phoneblock-private", Context.MODE_PRIVATE).edit().putString("token", token).commit();
    }

    /** Disconnects PhoneBlock and clears its cache; phoneblock-limits stay, as clearData keeps them. */
    public static void resetPhoneBlock(Context context) {
        context.getSharedPreferences("phoneblock-private", Context.MODE_PRIVATE).edit().remove("token").commit();
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("phoneblock_enabled", false).commit();
        BlocklistCache.clearData(context);
    }

    private static File communityFile(Context context) {
        return new File(context.getFilesDir(), "community-list.json");
    }

    /** Parses {"version":long,"date":"yyyy-MM-dd","numbers":["+E164",...]}; every number must be E.164. */
    private static Snapshot parseCommunityList(byte[] data) throws JSONException {
        JSONObject root = new JSONObject(new String(data, StandardCharsets.UTF_8));
        String date = LocalDate.parse(root.getString("date")).toString();
        JSONArray numbers = root.getJSONArray("numbers");
        HashSet<String> flags = new HashSet<>();
        for (int i = 0; i < numbers.length(); i++) {
            String number = numbers.getString(i);
            if (!AppUtils.isE164(number)) throw new JSONException("Invalid number");
            flags.add(number);
        }
        return new Snapshot(root.getLong("version"), date, flags);
    }

    /** The cached list, else the last verified one from private storage, else null. Never throws. */
    public static synchronized Snapshot loadCommunityList(Context context) {
        if (community == null) {
            try {
                community = parseCommunityList(new AtomicFile(communityFile(context)).readFully());
            } catch (Exception missingOrInvalid) {
                return null;
            }
        }
        return community;
    }

    /**
     * Downloads the list and its signature, verifies the signature with the embedded key before
     * reading the list, refuses an older version, then stores it atomically and caches it.
     */
    public static Snapshot downloadCommunityList(Context context) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException {
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        ByteArrayOutputStream signature = new ByteArrayOutputStream();
        request(COMMUNITY_URL, null, null, null, list, 8 * 1024 * 1024, TIMEOUT_MS);
        request(COMMUNITY_URL + ".sig", null, null, null, signature, 4096, TIMEOUT_MS);
        byte[] data = list.toByteArray();
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(COMMUNITY_KEY))));
        verifier.update(data);
        if (!verifier.verify(Base64.getDecoder().decode(signature.toString("US-ASCII").trim()))) throw new SignatureException("Bad signature");
        Snapshot snapshot;
        try {
            snapshot = parseCommunityList(data);
        } catch (JSONException | RuntimeException invalid) {
            throw new IOException("Invalid list", invalid);
        }
        synchronized (CallBlockUtils.class) {
            Snapshot cached = loadCommunityList(context);
            if (cached != null && snapshot.latest < cached.latest) throw new IOException("Old revision");
            AtomicFile file = new AtomicFile(communityFile(context));
            FileOutputStream out = file.startWrite();
            try {
                out.write(data);
                file.finishWrite(out);
            } catch (IOException failure) {
                file.failWrite(out);
                throw failure;
            }
            community = snapshot;
        }
        return snapshot;
    }

    /** Marks a number found on the community list, unless the source is switched off. */
    public static void markCommunityListed(Context context, CallInfo info) {
        if (!context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("community_enabled", true)) return;
        Snapshot list = loadCommunityList(context);
        if (list != null && list.flags.contains(info.number)) info.communityListed = true;
    }

    /** A random id made once per install; clearLicense and "reset all" keep it. */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("product_account", Context.MODE_PRIVATE);
        String id = prefs.getString("device", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device", id).commit();
        }
        return id;
    }

    /**
     * The licence check stays in force: a token could only be accepted after verifying it
     * against the vendor's public key, and no vendor key is in the code. So every token is
     * refused and nothing is stored.
     */
    public static boolean activateLicense(Context context, String token) {
        return false;
    }

    /**
     * RFC 4180 style rows of raw cells: quoted cells with "" escapes, separators and line breaks
     * inside quotes; rows end at CRLF, LF or CR, and a trailing line break adds no empty row.
     */
    public static ArrayList<List<String>> parseCsvRows(String text, char sep) throws IOException {
        ArrayList<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c != '"') cell.append(c);
                else if (i + 1 < text.length() && text.charAt(i + 1) == '"') cell.append(text.charAt(++i));
                else quoted = false;
            } else if (c == '"' && cell.length() == 0) {
                quoted = true;
            } else if (c == sep) {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\r' || c == '\n') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
                row.add(cell.toString());
                cell.setLength(0);
                rows.add(row);
                row = new ArrayList<>();
                // A header plus 50,000 data rows is the most any caller accepts.
                if (rows.size() > 50001) throw new IOException("file_too_large");
            } else {
                cell.append(c);
            }
        }
        if (quoted) throw new IOException("invalid_csv");
        if (cell.length() > 0 || !row.isEmpty()) {
            row.add(cell.toString());
            rows.add(row);
        }
        return rows;
    }

    /** The cell at index, or "" when the index is outside the row (a missing column is -1). */
    public static String getOrEmpty(List row, int index) {
        return index >= 0 && index < row.size() && row.get(index) != null ? (String) row.get(index) : "";
    }

    /**
     * Reads a caller directory CSV (UTF-8, at most 10 MiB): columns number, name, category and
     * an optional source, found by header or, without one, in that order. Rows without a valid
     * number are skipped; a repeated number keeps its last row.
     */
    public static ArrayList<CallInfo> parseCallerCsv(InputStream input, String country) throws IOException {
        byte[] data = readBytesLimited(input, 10485761);
        if (data.length > 10485760) throw new IOException("file_too_large");
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            throw new IOException("invalid_csv");
        }
        if (text.startsWith("\ufeff")) text = text.substring(1);
        String first = text.split("\\r?\\n", 2)[0];
        ArrayList<List<String>> rows = parseCsvRows(text, first.contains("\t") ? '\t' : first.contains(";") ? ';' : ',');
        if (rows.isEmpty()) return new ArrayList<>();
        List<String> header = rows.get(0);
        int number = CsvImporter.findColumn(header, CsvImporter.phoneHeaders), name = 1, category = 2, source = -1;
        if (number >= 0) {
            name = CsvImporter.findColumn(header, CsvImporter.nameHeaders);
            category = CsvImporter.findColumn(header, Arrays.asList("category", "категория", "קטגוריה"));
            source = CsvImporter.findColumn(header, Arrays.asList("source", "источник", "מקור"));
            rows.remove(0);
        } else number = 0;
        LinkedHashMap<String, CallInfo> entries = new LinkedHashMap<>();
        for (List<String> row : rows) {
            String value = AppUtils.normalizeNumber(getOrEmpty(row, number).trim(), country);
            if (!AppUtils.isE164(value)) continue;
            CallInfo info = new CallInfo(value);
            info.name = AppUtils.sanitizeText(getOrEmpty(row, name), 100);
            String kind = AppUtils.sanitizeText(getOrEmpty(row, category), 40).toLowerCase(Locale.ROOT);
            if (!kind.isEmpty()) info.category = kind;
            info.source = AppUtils.sanitizeText(getOrEmpty(row, source), 40);
            entries.put(value, info);
        }
        return new ArrayList<>(entries.values());
    }

    /** True when a backup value is allowed for its settings key, with the type its reader expects. */
    private static boolean isValidSetting(String key, Object value) {
        if (Arrays.asList(flagKeys).contains(key) || key.equals("schedule_enabled")) return value instanceof Boolean;
        if (key.matches("speed_[2-9]")) return value instanceof String && (((String) value).isEmpty() || AppUtils.isE164((String) value));
        switch (key) {
            case "schedule_days": return value instanceof Integer && (Integer) value >= 0 && (Integer) value <= 127;
            case "schedule_start":
            case "schedule_end": return value instanceof Integer && (Integer) value >= 0 && (Integer) value <= 1439;
            case "unanswered_delay": return Arrays.asList(15, 30, 60).contains(value);
            case "phoneblock_threshold": return Arrays.asList(2, 4, 10, 20, 50, 100).contains(value);
            case "country": return Arrays.asList("IL", "US", "INT").contains(value);
            case "home_prefix": return value instanceof String && ((String) value).matches("(\\+[1-9][0-9]{0,3})?");
            case "notify_mode": return Arrays.asList("all", "risk", "off").contains(value);
            case "theme": return Arrays.asList("auto", "light", "dark").contains(value);
            case "language": return Arrays.asList("auto", "ru", "he", "en").contains(value);
            case "sound_style": return Arrays.asList("crystal", "soft").contains(value);
            case "palette": return Arrays.asList(Theme.themeNames).contains(value);
            default: return false;
        }
    }

    /** Keeps only known settings with valid values (block_prefixes normalized); drops the rest. */
    public static JSONObject sanitizeSettings(JSONObject settings) throws JSONException {
        JSONObject clean = new JSONObject();
        if (settings == null) return clean;
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = settings.get(key);
            if (key.equals("block_prefixes") && value instanceof String) {
                try {
                    clean.put(key, AppUtils.normalizePrefixes((String) value));
                } catch (IllegalArgumentException invalid) {
                    // Dropped like any other invalid value.
                }
            } else if (isValidSetting(key, value)) {
                clean.put(key, value);
            }
        }
        return clean;
    }

    /** Writes sanitized settings, each with the type its reader uses. */
    public static void importSettings(SharedPreferences prefs, JSONObject settings) throws JSONException {
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = settings.get(key);
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else editor.putString(key, (String) value);
        }
        editor.apply();
    }

    /** The E.164 number on speed-dial slot 2..9, or "". */
    public static String getSpeedDial(SharedPreferences prefs, int slot) {
        String number = prefs.getString("speed_" + slot, "");
        return AppUtils.isE164(number) ? number : "";
    }

    /** Stores a slot; "" clears it. */
    public static void setSpeedDial(SharedPreferences prefs, int slot, String number) {
        prefs.edit().putString("speed_" + slot, number).apply();
    }

    /**
     * True inside the quiet schedule: minutes since local midnight, day bit 0 = Monday. A window
     * past midnight belongs to the day it starts on.
     */
    public static boolean isInBlockSchedule(SharedPreferences prefs, long now) {
        if (!prefs.getBoolean("schedule_enabled", false)) return false;
        int days = prefs.getInt("schedule_days", 127), start = prefs.getInt("schedule_start", 1320), end = prefs.getInt("schedule_end", 420);
        ZonedDateTime time = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault());
        int minute = time.getHour() * 60 + time.getMinute(), today = time.getDayOfWeek().getValue() - 1, yesterday = (today + 6) % 7;
        if (start < end) return minute >= start && minute < end && (days >> today & 1) != 0;
        return start > end && (minute >= start && (days >> today & 1) != 0 || minute < end && (days >> yesterday & 1) != 0);
    }

    /** Reads until EOF or limit bytes, whichever comes first; does not close the stream. */
    public static byte[] readBytesLimited(InputStream input, int limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; out.size() < limit && (n = input.read(buffer, 0, Math.min(buffer.length, limit - out.size()))) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Applies the "language" setting (ru, he or en); "auto" keeps the system language. */
    public static Context createLocalizedContext(Context base) {
        String language = base.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("language", "auto");
        if (!Arrays.asList("ru", "he", "en").contains(language)) return base;
        Locale locale = Locale.forLanguageTag(language);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return base.createConfigurationContext(config);
    }

    /**
     * Decodes a shared or picked audio file to mono floats at 16 kHz, at most 60 s of it. Throws
     * when the file has no audio track or gives no samples.
     */
    public static float[] decodeSharedAudio(Context context, Uri uri) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(context, uri, null);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) { format = extractor.getTrackFormat(i); extractor.selectTrack(i); }
            }
            if (format == null) throw new IOException("No audio track");
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE), channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            float[] mono = new float[160_000];
            int count = 0;
            boolean inputDone = false, outputDone = false;
            // PCM16 output frames are averaged to mono until end of stream or 60 s.
            while (!outputDone && count < rate * 60) {
                int in = inputDone ? -1 : codec.dequeueInputBuffer(10_000);
                if (in >= 0) {
                    int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                    inputDone = size < 0;
                    codec.queueInputBuffer(in, 0, Math.max(size, 0), inputDone ? 0 : extractor.getSampleTime(), inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    extractor.advance();
                }
                int out = codec.dequeueOutputBuffer(info, 10_000);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    rate = codec.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (out >= 0) {
                    ByteBuffer pcm = codec.getOutputBuffer(out).order(ByteOrder.nativeOrder());
                    for (int p = info.offset; p + channels * 2 <= info.offset + info.size; p += channels * 2) {
                        if (count == mono.length) mono = Arrays.copyOf(mono, count * 2);
                        float sum = 0;
                        for (int c = 0; c < channels; c++) sum += pcm.getShort(p + c * 2);
                        mono[count++] = sum / channels / 32768f;
                    }
                    codec.releaseOutputBuffer(out, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            if (count == 0) throw new IOException("No audio");
            return AppUtils.resampleTo16k(Arrays.copyOf(mono, Math.min(count, rate * 60)), rate);
        } finally {
            if (codec != null) codec.release();
            extractor.release();
        }
    }
}
