/*
 * Holds a named rule with an enabled flag and a replacement string. Its pattern is compiled once,
 * case-insensitive with Unicode case folding, and an invalid pattern makes the constructor throw
 * PatternSyntaxException.
 */
package app.ui;

import java.util.regex.Pattern;

public final class RegexRule {
  public final String name;

  public final boolean enabled;

  public final String replacement;

  public final Pattern compiled;

  public RegexRule(String name, boolean enabled, String replacement, String pattern) {
    this.name = name;
    this.enabled = enabled;
    this.replacement = replacement;
    this.compiled = Pattern.compile(pattern, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
  }
}
