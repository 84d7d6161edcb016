/*
 * Holds a sender name and source. fromRow builds an entry from a raw database row, or returns null
 * when the row fails validation.
 */
package app.ui;

import java.text.Normalizer;

public final class SenderEntry
{
    public final String name;
    public final String source;

    public SenderEntry(String name, String source)
    {
        this.name = name;
        this.source = source;
    }

    public static SenderEntry fromRow(String rawName, String rawSource)
    {
        if (rawName == null)
            return null;
        String name = Normalizer.normalize(rawName.trim(), Normalizer.Form.NFC);
        // The name is trimmed and NFC-normalized before these checks. Empty or over-100-character
        // names are rejected, as are names with no code point matching CharPredicate 0 or with any
        // code point matching CharPredicate 1. The source is passed through AppUtils.sanitizeText
        // with a limit of 240.
        if (name.isEmpty() || name.length() > 100
                || !name.codePoints().anyMatch(new CharPredicate(0))
                || name.codePoints().anyMatch(new CharPredicate(1)))
            return null;
        return new SenderEntry(name, AppUtils.sanitizeText(rawSource, 240));
    }
}
