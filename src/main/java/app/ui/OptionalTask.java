package app.ui;

/**
 * Does nothing when run. It stands in where an action is required but none is wanted: as the
 * first action of a button whose real action setupTap attaches right after, or as the onDone of
 * dialogs that need no refresh.
 */
public final class OptionalTask implements Runnable {
    public final int kind;

    public OptionalTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
    }
}
