/*
 * Records one call event in the app database from a pool thread. The event label follows a fixed
 * order: blocked, then silenced, then incoming, else outgoing. Failures are swallowed so the task
 * never throws.
 */
package app.ui;

import com.renmelio.call369.CallApp;
import com.renmelio.call369.ScreeningService;

public final class CallLogTask implements Runnable {
    public final ScreeningService service;
    public final CallInfo info;
    public final boolean blocked;
    public final boolean silenced;
    public final boolean incoming;

    public CallLogTask(ScreeningService service, CallInfo info,
                        boolean blocked, boolean silenced, boolean incoming) {
        this.service = service;
        this.info = info;
        this.blocked = blocked;
        this.silenced = silenced;
        this.incoming = incoming;
    }

    @Override
    public void run() {
        CallDatabase database = null;
        try {
            // If the database cannot be obtained, the task ends without logging anything.
            database = CallApp.getDatabase(service);
        } catch (RuntimeException ignored) {
            return;
        }
        // The flags are checked in order, so blocked and silenced both true gives "blocked", and
        // all false gives "outgoing".
        String event = blocked ? "blocked"
                : silenced ? "silenced"
                : incoming ? "incoming" : "outgoing";
        try {
            // A RuntimeException while writing is ignored, so a failed write is dropped, not
            // retried.
            database.logEvent(info, event);
        } catch (RuntimeException ignored) {
        }
    }
}
