/*
 * Holds the mutable output of one CSV import: the spam numbers with their entries, the sender
 * contacts, and counts of skipped rows, duplicate rows and spam entries without a name.
 */
package app.ui;

import java.util.ArrayList;

public final class CsvImportResult {
    public final ArrayList spamNumbers = new ArrayList();
    public final ArrayList<CallInfo> spamEntries = new ArrayList<>();
    public final ArrayList contacts = new ArrayList();
    public int skipped;
    public int duplicates;
    public int withoutName;
}
