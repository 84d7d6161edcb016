/*
 * Reads a Map.Entry's value as a primitive long. A non-Long value throws ClassCastException and a
 * null value throws NullPointerException.
 */
package app.ui;

import java.util.Map;
import java.util.function.ToLongFunction;

public final class EntryValueToLong implements ToLongFunction {
    @Override
    public final long applyAsLong(Object obj) {
        return ((Long) ((Map.Entry) obj).getValue()).longValue();
    }
}
