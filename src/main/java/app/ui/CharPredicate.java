/*
 * Tests code points by kind: 0 accepts letters, 1 accepts ISO control or format characters, and 2
 * or any other value accepts digits.
 */
package app.ui;

import java.util.function.IntPredicate;

public final class CharPredicate implements IntPredicate {
  public final int kind;

  public CharPredicate(int kind) {
    this.kind = kind;
  }

  @Override
  public boolean test(int value) {
    switch (kind) {
      case 0: return Character.isLetter(value);
      case 1: return Character.isISOControl(value) ||
                   Character.getType(value) == Character.FORMAT;
      case 2: return Character.isDigit(value);
    }
    return Character.isDigit(value);
  }
}
