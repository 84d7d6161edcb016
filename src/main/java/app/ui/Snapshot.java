/*
 * Holds a long value, text and flags; the flags are a read-only view over the given set, not a
 * copy.
 */
package app.ui;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Snapshot {
  public final long latest; public final Set flags; public final String text;
  public Snapshot(long latest, String text, HashSet flags) { this.latest = latest; this.text = text; this.flags = Collections.unmodifiableSet(flags); }
}
