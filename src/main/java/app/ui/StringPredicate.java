/*
 * Tests strings in one of two ways chosen by kind. Kind 0 matches strings starting with +972, and
 * every other kind matches empty or whitespace-only strings. A null input throws
 * NullPointerException.
 */
package app.ui;

import java.util.function.Predicate;

public final class StringPredicate implements Predicate {
    public final int kind;

    public StringPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        String str = (String) obj;
        switch (this.kind) {
            case 0:
                return str.startsWith("+972");
            default:
                return str.trim().isEmpty();
        }
    }
}
