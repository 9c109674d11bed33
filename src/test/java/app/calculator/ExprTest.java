package app.calculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Calls Expr.eval directly and checks its values, error messages and the number text from canon. v
 * evaluates in radians with ans set to 4, while err gives no ans, so any use of ans fails.
 */
public class ExprTest {

    private static double v(String s) { return Expr.eval(s, false, true, 4).v; }

    private static String err(String s, boolean degrees) { return Expr.eval(s, degrees, false, 0).err; }

    @Test
    public void operatorsBindAsInMath() {
        assertEquals(14, v("2+3*4"), 0);
        // ^ is right-associative, so 2^3^2 = 2^9 = 512, and unary minus binds looser than ^, so
        // -2^2 = -(2^2) = -4.
        assertEquals(512, v("2^3^2"), 0);
        assertEquals(-4, v("-2^2"), 0);
        assertEquals(0.25, v("2^-2"), 0);
        // 3ans = 3 × 4, because v sets ans to 4.
        assertEquals(12, v("3ans"), 0);
        assertEquals(6, v("2(1+2)"), 0);
        assertEquals(6, v("(2)3"), 0);
        assertEquals(2 * Math.PI, v("2pi"), 1e-12);
        assertEquals(3, v("log2(8)"), 0);
    }

    @Test
    public void percentScalesOnlyPlusAndMinus() {
        // After + or −, x% means x percent of the left operand: 50 + 12.5 = 62.5 and 50 − 5 = 45.
        // Anywhere else it means x/100, so 50 × 0.1 = 5, and the bracketed 25% is 0.25, giving
        // 50.25.
        assertEquals(62.5, v("50+25%"), 0);
        assertEquals(45, v("50-10%"), 0);
        assertEquals(5, v("50*10%"), 0);
        assertEquals(50.25, v("50+(25%)"), 0);
    }

    @Test
    public void degreeTrigIsExact() {
        // In degrees, exact multiples give exact 0 and −1 with no floating-point residue, and
        // sin(pi) in radians is also expected to be exactly 0.
        assertEquals(0, Expr.eval("sin(180)", true, false, 0).v, 0);
        assertEquals(-1, Expr.eval("cos(-180)", true, false, 0).v, 0);
        assertEquals(90, Expr.eval("asin(1)", true, false, 0).v, 0);
        assertEquals(0, Expr.eval("sin(pi)", false, false, 0).v, 0);
        assertEquals("Undefined (tan of 90 degrees)", err("tan(270)", true));
    }

    @Test
    public void failuresGiveMessages() {
        assertEquals("Division by zero", err("1/0", false));
        // A zero base with a negative exponent is also reported as division by zero.
        assertEquals("Division by zero", err("0^-1", false));
        assertEquals("Unbalanced brackets", err("2)", false));
        assertEquals("Unknown name 'foo'", err("foo", false));
        assertEquals("No answer to use yet", err("ans", false));
        assertEquals("sqrt needs 1 value", err("sqrt(1;2)", false));
        assertEquals("round needs 1 to 2 values", err("round(1;2;3)", false));
        assertEquals("Not a real number", err("sqrt(-1)", false));
        assertEquals("Not a real number", err("(-8)^0.5", false));
        assertEquals("Result too large (overflow)", err("1e308*10", false));
        // 170! is the largest factorial a double can hold, so 171! overflows.
        assertEquals("Result too large (overflow)", err("171!", false));
        assertEquals("Incomplete expression", err("2+", false));
        assertEquals("Invalid characters in expression", err("2$", false));
        assertEquals("npr needs 0 <= k <= n", err("npr(3;5)", false));
    }

    @Test
    public void canonRoundsAndUsesExponents() {
        // canon rounds to 12 significant digits, so 0.30000000000000004 becomes 0.3 and 1/3 shows
        // twelve 3s.
        assertEquals("0.3", Expr.canon(0.1 + 0.2));
        assertEquals("42", Expr.canon(42.0));
        assertEquals("-1234.5", Expr.canon(-1234.5));
        assertEquals("1e20", Expr.canon(1e20));
        // Small numbers switch to exponent form between 0.0001234, which stays plain, and
        // 0.00001234, which becomes 1.234e-5.
        assertEquals("1.234e-5", Expr.canon(0.00001234));
        assertEquals("0.0001234", Expr.canon(0.0001234));
        assertEquals("0.333333333333", Expr.canon(1 / 3.0));
    }
}
