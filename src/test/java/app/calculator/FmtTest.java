/*
 * Checks that Fmt groups and localises results, turns operators into math glyphs and picks the
 * decimal mark from the setting or the locale.
 */
package app.calculator;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class FmtTest {

    @Test
    public void resultsAreGroupedAndLocalised() {
        assertEquals("1,234,567.5", Fmt.result("1234567.5", '.', true));
        // With a comma decimal, groups are separated by the no-break space U+00A0.
        assertEquals("1\u00A0234\u00A0567,5", Fmt.result("1234567.5", ',', true));
        assertEquals("123", Fmt.result("123", '.', true));
        // The false third argument turns grouping off.
        assertEquals("1234", Fmt.result("1234", '.', false));
        // Both minus signs become U+2212, including the one in the exponent.
        assertEquals("\u22121.23456e\u22127", Fmt.result("-1.23456e-7", '.', true));
        // Numbers in exponent form are left ungrouped.
        assertEquals("12345e3", Fmt.result("12345e3", '.', true));
    }

    @Test
    public void expressionsUseMathGlyphs() {
        assertEquals("2×3÷4\u22121,5", Fmt.expression("2*3/4-1.5", ','));
    }

    @Test
    public void decimalFollowsSettingThenLocale() {
        // An explicit setting overrides the locale, and only "auto" follows it.
        assertEquals(',', Fmt.decimal("comma", Locale.US));
        assertEquals('.', Fmt.decimal("point", Locale.GERMANY));
        assertEquals(',', Fmt.decimal("auto", Locale.GERMANY));
        assertEquals('.', Fmt.decimal("auto", Locale.US));
    }
}
