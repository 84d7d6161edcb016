package app.ui;

/**
 * Immutable holder. The constructor stores its values exactly as given, with no range or order
 * checks.
 */
public final class ScheduleWindow {
    public final long startMillis;
    public final long endMillis;
    public final long updatedMillis;
    public final int startHour;
    public final int endHour;
    public final boolean enabled;

    public ScheduleWindow(long startMillis, long endMillis, long updatedMillis, int startHour, int endHour, boolean enabled) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.updatedMillis = updatedMillis;
        this.startHour = startHour;
        this.endHour = endHour;
        this.enabled = enabled;
    }
}
