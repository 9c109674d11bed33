package app.calculator;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * All digit localisation lives here: picks the decimal separator, optionally
 * inserts digit-grouping separators, and swaps the operator glyphs to the
 * proper math symbols. Input is in neutral canonical form ("." as decimal
 * point, no grouping) and this layer turns it into the displayed form.
 */
final class Fmt {
    private Fmt() {}

    /** The decimal separator to use: explicit choice, otherwise from the locale. */
    static char decimal(String setting, Locale loc) {
        if ("point".equals(setting)) return '.';
        if ("comma".equals(setting)) return ',';
        char c = DecimalFormatSymbols.getInstance(loc).getDecimalSeparator();
        // Only ',' or '.' is ever returned; locales with any other separator fall back to '.', and
        // result() relies on this two-way choice to pick the grouping character.
        return c == ',' || c == '.' ? c : '.';
    }

    /**
     * Format a canonical number ("-1234.5", "6.02e-7") for the result display.
     * The integer part is grouped in thousands; numbers with an exponent are
     * never grouped.
     */
    static String result(String canon, char dec, boolean group) {
        // Null or empty input gives an empty string rather than a formatted zero.
        if (canon == null || canon.isEmpty()) return "";
        String s = canon;
        String sign = "";
        if (s.startsWith("-")) {
            sign = "\u2212"; // typographic minus
            s = s.substring(1);
        }
        String exp = "";
        int e = s.indexOf('e');
        if (e >= 0) {
            exp = s.substring(e);
            s = s.substring(0, e);
            // Mantissas with an exponent stay ungrouped, so "12345e3" keeps its digits together.
            group = false;
        }
        String intPart = s;
        String frac = "";
        int p = s.indexOf('.');
        if (p >= 0) {
            intPart = s.substring(0, p);
            frac = s.substring(p + 1);
        }
        if (group && intPart.length() > 3) {
            // The group separator must differ from the decimal one, so a ',' decimal groups with a
            // non-breaking space, which also keeps the number from wrapping.
            char sep = dec == ',' ? '\u00A0' : ','; // non-breaking space
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < intPart.length(); i++) {
                // A separator goes before each digit with a multiple of three digits after it:
                // "1234567" gets one at i=1 and i=4, giving "1,234,567".
                if (i > 0 && (intPart.length() - i) % 3 == 0) sb.append(sep);
                sb.append(intPart.charAt(i));
            }
            intPart = sb.toString();
        }
        return sign + intPart + (frac.isEmpty() ? "" : dec + frac)
            + exp.replace("-", "\u2212"); // exponent minus typographic as well
    }

    /**
     * Format the one-line expression for history/copy: operators to proper
     * math glyphs (\u00D7 \u00F7 \u2212), decimal point swapped per setting.
     */
    static String expression(String canon, char dec) {
        StringBuilder b = new StringBuilder(canon.length());
        for (int i = 0; i < canon.length(); i++) {
            char c = canon.charAt(i);
            switch (c) {
                case '.': b.append(dec); break;
                case '*': b.append('\u00D7'); break;
                case '/': b.append('\u00F7'); break;
                // Every '-' becomes the typographic minus, including a unary sign and an exponent
                // sign.
                case '-': b.append('\u2212'); break; // typographic minus
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
