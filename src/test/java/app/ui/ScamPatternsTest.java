/*
 * Checks ScamPatterns.RULES against sample texts: an English scam sentence and a Russian one must
 * hit the expected rule names, and an ordinary sentence must hit no rule at all.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The scam message check matches its rules, in each language, and tells warnings apart. */
public class ScamPatternsTest {
    /**
     * Returns the name of every rule whose compiled pattern is found anywhere in the text, in
     * RULES order, casting each entry to RegexRule.
     */
    private static List<String> matches(String text) {
        List<String> names = new ArrayList<>();
        for (Object rule : ScamPatterns.RULES) {
            if (((RegexRule) rule).compiled.matcher(text).find()) names.add(((RegexRule) rule).name);
        }
        return names;
    }

    @Test
    public void scamMessageMatchesItsRulesAndWarningsAreToldApart() {
        List<String> hits = matches("This is your bank security department. Move the money to a safe account and tell me the verification code.");
        assertTrue(hits.toString(), hits.contains("safe_account"));
        assertTrue(hits.toString(), hits.contains("otp"));
        assertTrue(matches("Переведите деньги на безопасный счет").contains("safe_account"));
        assertEquals(List.of(), matches("See you at dinner tonight"));
    }
}
