/*
 * Presses keys straight on a new Model and checks the text row 1 builds up, including how
 * operators, points, zeros, wrap keys and backspace edit it. It also checks that clean rejects
 * junk and over-long input.
 */
package app.calculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ModelTest {

    private static String typed(String... keys) {
        Model m = new Model();
        for (String k : keys) m.press(k);
        return m.expr[1];
    }

    @Test
    public void numbersHaveNoLeadingZerosAndOnePoint() {
        assertEquals("5", typed("0", "5"));
        // 00 keeps a single 0 on a zero entry, but after 1 it appends, giving 100.
        assertEquals("0", typed("00", "00"));
        assertEquals("100", typed("1", "00"));
        // A second point in the same number is ignored.
        assertEquals("1.25", typed("1", ".", "2", ".", "5"));
        assertEquals("0.", typed("."));
        assertEquals("2+5", typed("2", "+", "0", "5"));
    }

    @Test
    public void operatorsReplaceEachOtherButMinusCanFollowTimes() {
        assertEquals("2*", typed("2", "+", "*"));
        assertEquals("2*-", typed("2", "*", "-"));
        // A new operator replaces both the * and the - that followed it.
        assertEquals("2+", typed("2", "*", "-", "+"));
        // At the start, only - is kept.
        assertEquals("-", typed("*", "-"));
        // A trailing point is dropped when an operator follows.
        assertEquals("2+", typed("2", ".", "+"));
    }

    @Test
    public void wrapKeysOperateOnTheEntry() {
        assertEquals("(2+3)^2", typed("2", "+", "3", "x2"));
        // A trailing + is dropped before wrapping, so 5 is cubed unbracketed.
        assertEquals("5^3", typed("5", "+", "x3"));
        assertEquals("1/5", typed("5", "inv"));
        // After =, the entry holds the result -5, which is bracketed before it is squared.
        assertEquals("(-5)^2", typed("-", "5", "=", "x2"));
    }

    @Test
    public void backspaceRemovesAWholeName() {
        // BS deletes "sin(" as one unit.
        assertEquals("2*", typed("2", "sin(", "BS"));
        assertEquals("3+", typed("3", "+", "log2(", "BS"));
        assertEquals("2+", typed("2", "+", "pi", "BS"));
        assertEquals("1", typed("1", "2", "BS"));
    }

    @Test
    public void cleanRejectsJunkAndOverlongInput() {
        assertEquals("2*3", Model.clean(" 2 × 3 "));
        assertEquals("", Model.clean("2+3$"));
        assertEquals("", Model.clean("2+"));
        StringBuilder longSum = new StringBuilder("1");
        while (longSum.length() <= 200) longSum.append("+1");
        assertEquals("", Model.clean(longSum.toString()));
    }
}
