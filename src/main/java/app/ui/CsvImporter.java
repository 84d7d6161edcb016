/*
 * Reads a whole CSV upload into memory, decodes it as strict UTF-8, splits it into rows and sorts
 * each row into either a spam phone number or a named sender entry. Column roles come from exact
 * header matches; without a header, the first cell of each row decides whether the file holds
 * numbers or names. Numbers are normalized against the caller's country and deduplicated in
 * first-seen order, and so are sender names. Each rejected or repeated row is counted in the
 * returned result, and size limits abort with an IOException whose message is a key.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public abstract class CsvImporter {
    public static final List phoneHeaders = Arrays.asList("number", "phone", "phone number", "phone_number", "telephone", "номер", "номер телефона", "телефон", "מספר", "טלפון");
    public static final List nameHeaders = Arrays.asList("name", "caller", "caller name", "caller_name", "sender", "sender_name", "sms_sender", "имя", "имя отправителя", "отправитель", "название", "שם", "שולח");

    /**
     * Finds an exact header after trimming and case-normalizing cells.
     */
    public static int findColumn(List header, List names) {
        // Returns the first matching index, or -1 if none matches; each cell must be a String.
        // Example: a header cell " Phone " becomes "phone" and matches phoneHeaders.
        for (int i = 0; i < header.size(); i++)
            if (names.contains(((String) header.get(i)).trim().toLowerCase(Locale.ROOT))) return i;
        return -1;
    }

    /**
     * Parses spam numbers and sender entries from a UTF-8 CSV file of at most 50,000 data rows.
     */
    public static CsvImportResult importCsv(InputStream input, String country, boolean column) throws IOException {
        if (input == null) throw new IOException("invalid_csv");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = input.read(buffer)) != -1) {
            // Caps the raw upload at 10 MiB (10 × 1024 × 1024 bytes), checked before each write so
            // the buffer never grows past the cap.
            if (stream.size() + n > 10485760) throw new IOException("file_too_large");
            stream.write(buffer, 0, n);
        }
        String text;
        try {
            // Malformed UTF-8 fails the whole import instead of being replaced with substitute
            // characters.
            text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(stream.toByteArray())).toString();
        } catch (CharacterCodingException e) {
            throw new IOException("invalid_csv");
        }
        if (text.startsWith("\ufeff")) text = text.substring(1);
        // Ignore blank leading lines.
        text = text.replaceFirst("^(?:[\\t ]*\\r?\\n)+", "");
        // The separator is taken from the first remaining line only. A tab wins over a semicolon,
        // which wins over a comma, so a first line of "number;name" gives ';'.
        char sep = text.split("\\r?\\n", 2)[0].contains("\t") ? '\t' : text.split("\\r?\\n", 2)[0].contains(";") ? ';' : ',';
        ArrayList rows;
        if (column) {
            // Single-column mode: every line is one cell.
            rows = new ArrayList();
            for (String line : text.split("\\r\\n|\\r|\\n")) {
                rows.add(Collections.singletonList(line));
                if (rows.size() > 50000) throw new IOException("file_too_large");
            }
        } else rows = CallBlockUtils.parseCsvRows(text, sep);
        CsvImportResult result = new CsvImportResult();
        if (rows.isEmpty()) return result;
        List header = (List) rows.get(0);
        int number = -1, name = -1;
        if (!column) {
            number = findColumn(header, phoneHeaders);
            name = findColumn(header, nameHeaders);
        }
        int category = findColumn(header, Arrays.asList("source", "источник", "מקור"));
        // A header row exists only when a phone or name header matched; a name column without a
        // number column turns every row into a sender entry.
        boolean headerRow = number >= 0 || name >= 0, oneColumn = false;
        int first = headerRow ? 1 : 0;
        if (number < 0 && name >= 0) oneColumn = true;
        // The row cap is checked before the importer touches any data row.
        if (rows.size() - first > 50000) throw new IOException("file_too_large");
        if (!headerRow) {
            // Headerless input is judged by its first row, and more than one cell there rejects
            // the file outright.
            if (header.size() > 1) throw new IOException("spam_header");
            oneColumn = true;
            for (Object row : rows) {
                String value = CallBlockUtils.getOrEmpty((List) row, 0).trim();
                // A single first cell with a digit and no letter is enough to read the whole file
                // as numbers. Example: "+1 555 0100" switches to numbers, while "Bank 24" keeps
                // name mode.
                if (!value.isEmpty() && value.codePoints().anyMatch(Character::isDigit) && !value.codePoints().anyMatch(Character::isLetter)) {
                    oneColumn = false;
                    break;
                }
            }
            if (oneColumn) name = 0;
            else number = 0;
        }
        LinkedHashMap spam = new LinkedHashMap(), contacts = new LinkedHashMap();
        for (int i = first; i < rows.size(); i++) {
            List row = (List) rows.get(i);
            // Rows whose cells are all empty are dropped without touching any counter.
            if (row.stream().allMatch(cell -> ((String) cell).isEmpty())) continue;
            // Without a header only single-cell rows are accepted.
            if (!headerRow && row.size() != 1) {
                result.skipped++;
                continue;
            }
            String value = CallBlockUtils.getOrEmpty(row, number).trim(), nameCell = CallBlockUtils.getOrEmpty(row, name);
            // Name-only files, and headered rows with a name but no
            // number, become sender entries; everything else is a number.
            if (!oneColumn && (!headerRow || !value.isEmpty() || nameCell.trim().isEmpty())) {
                String item = AppUtils.normalizeNumber(value, country);
                // Numbers that are not E.164 after normalization are skipped, and those beginning
                // with +972 must also match the stricter length pattern.
                if (!AppUtils.isE164(item) || item.startsWith("+972") && !item.matches("\\+972(?:[23489][0-9]{7}|[57][0-9]{8}|1[78]00[0-9]{6})")) {
                    result.skipped++;
                    continue;
                }
                String clean = AppUtils.sanitizeText(nameCell, 100);
                CallInfo old = (CallInfo) spam.get(item);
                if (old != null) result.duplicates++;
                else {
                    old = new CallInfo(item);
                    old.category = "spam";
                    old.source = "spam_csv";
                    spam.put(item, old);
                }
                // A duplicate keeps its first CallInfo and position, but a later non-blank name
                // overwrites the stored name.
                if (!clean.isEmpty()) old.name = clean;
            } else {
                SenderEntry entry = SenderEntry.fromRow(nameCell, CallBlockUtils.getOrEmpty(row, category));
                // A row that fromRow cannot turn into an entry counts as skipped.
                if (entry == null) {
                    result.skipped++;
                    continue;
                }
                String key = entry.name;
                if (contacts.containsKey(key)) result.duplicates++;
                // Keep the first name but let a later row provide source.
                if (!contacts.containsKey(key) || !entry.source.isEmpty()) contacts.put(key, entry);
            }
        }
        // Because both maps are LinkedHashMaps, the results list numbers and senders in the order
        // they first appeared in the file.
        result.spamNumbers.addAll(spam.keySet());
        result.spamEntries.addAll(spam.values());
        result.contacts.addAll(contacts.values());
        // withoutName counts unique spam numbers, not rows, that ended up with an empty name.
        for (Object info : result.spamEntries) if (((CallInfo) info).name.isEmpty()) result.withoutName++;
        return result;
    }
}
