package app.ui;

/**
 * Immutable holder. The constructor stores its values exactly as given, with no range or order
 * checks.
 */
public final class PhoneBlockStatus {
    public final long version;
    public final long updatedMillis;
    public final long nextAttemptMillis;
    public final int numberCount;
    public final int israeliCount;
    public final boolean fullSyncDue;

    public PhoneBlockStatus(long version, long updatedMillis, long nextAttemptMillis, int numberCount, int israeliCount, boolean fullSyncDue) {
        this.version = version;
        this.updatedMillis = updatedMillis;
        this.nextAttemptMillis = nextAttemptMillis;
        this.numberCount = numberCount;
        this.israeliCount = israeliCount;
        this.fullSyncDue = fullSyncDue;
    }
}
