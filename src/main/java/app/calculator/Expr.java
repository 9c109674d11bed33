/*
 * Evaluates a calculator's typed text: eval cleans it with normalize, splits it into number, name
 * and operator tokens, and hands them to a Parser whose methods each handle one precedence level,
 * from sums down to numbers, names and bracketed calls. All parser levels share one cursor, pos,
 * which each level advances. After parsing, eval checks that every token was used. Failures travel
 * as Fail exceptions and become Result messages, and any other runtime exception becomes a generic
 * message. canon turns a finished value into display text.
 */
package app.calculator;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Expression engine: turns the typed text into a number, or into a short message
 * when the text cannot be worked out. The text is split into tokens and then read
 * by a recursive-descent parser.
 */
final class Expr {

    /** The result of one evaluation: either a value or an error message. */
    static final class Result {
        /**
         * eval always stores 0 here when it fails, so callers should test ok() before trusting the
         * number.
         */
        final double v;       // the number, when err is null
        final String err;     // the message, when the evaluation failed
        Result(double v, String err) { this.v = v; this.err = err; }
        boolean ok() { return err == null; }
    }

    /**
     * Every member is static, and the private constructor stops instances from being made.
     */
    private Expr() {}

    /** Names that may be followed directly by digits and still count as one function name (log2, atan2). */
    private static final Set<String> FUNCS = new HashSet<>(Arrays.asList(
            "abs", "round", "int", "pow", "min", "max", "sqrt", "cbrt", "sin", "cos", "tan",
            "asin", "acos", "atan", "atan2", "log", "ln", "log2", "exp", "floor", "ceil",
            "trunc", "factorial", "fact", "sinh", "cosh", "tanh", "deg", "rad", "mod", "ncr",
            "npr", "gcd", "lcm"));

    /** Evaluates the text; angles are in degrees when {@code angles} is set, "ans" stands for {@code ans}. */
    static Result eval(String sum, boolean angles, boolean hasAns, double ans) {
        // Fail carries messages written by the parser. Any other RuntimeException falls through to
        // the generic message below.
        try {
            List<Token> tokens = tokenize(normalize(sum));
            // Null or blank text normalizes to an empty string and yields no tokens.
            if (tokens.isEmpty()) return new Result(0, "Empty expression");
            Parser p = new Parser(tokens, angles, hasAns, ans);
            Value v = p.expr();
            // expr stops at the first token it cannot use, so a leftover token means trailing
            // input. For example, "2)" leaves ")" and reports unbalanced brackets, while "2;3"
            // reports Unexpected ';'.
            if (p.pos < tokens.size()) {
                Token t = tokens.get(p.pos);
                String msg = t.text.equals(")") ? "Unbalanced brackets" : "Unexpected '" + t.text + "'";
                throw new Fail(msg);
            }
            if (v.value != v.value) return new Result(0, "Not a real number");   // NaN
            if (Double.isInfinite(v.value)) return new Result(0, "Result too large (overflow)");
            return new Result(v.value == 0 ? 0 : v.value, null);    // fold -0 to 0
        } catch (Fail f) {
            return new Result(0, f.getMessage());
        } catch (RuntimeException e) {
            return new Result(0, "Cannot calculate this");
        }
    }

    /**
     * Formats a value: whole numbers as integers, others rounded to 12 significant digits,
     * in scientific notation when very large or very small.
     */
    static String canon(double v) {
        // Zero, including -0, returns early.
        if (v == 0) return "0";
        // Whole values below 1e15 print as integers, so 42.0 becomes "42". The bound keeps the
        // cast to long exact.
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return Long.toString((long) v);
        // round off floating-point noise (0.1+0.2 -> 0.3)
        BigDecimal b = new BigDecimal(v).round(new MathContext(12, RoundingMode.HALF_EVEN))
                .stripTrailingZeros();
        // Example: 0.1+0.2 rounds to 0.300000000000 and strips to 0.3, so precision 1 minus scale
        // 1 minus 1 gives -1.
        int exponent = b.precision() - b.scale() - 1;
        // Exponents below -4 or from 15 up use scientific form. 0.00001234 has unscaled value 1234
        // and exponent -5, so it prints as 1.234e-5, and 1e20 prints as 1e20. The regex inserts a
        // point after the first digit only when another digit follows.
        if (exponent < -4 || exponent >= 15)
            return (b.signum() < 0 ? "-" : "")
                    + b.unscaledValue().abs().toString().replaceFirst("(\\d)(?=\\d)", "$1.")
                    + "e" + exponent;
        // All other values print as plain decimals with no exponent.
        return b.toPlainString();
    }

    /** Replaces typographic symbols with the parser's ones, removes blanks and lower-cases the text. */
    static String normalize(String s) {
        // Null is treated as empty text.
        if (s == null) s = "";
        // Typographic multiply, divide and dash symbols become ASCII operators, because tokenize
        // rejects every other non-listed character.
        s = s.trim().replace('×', '*').replace('÷', '/').replace('−', '-').replace('–', '-');
        // Replacing ** with ^ makes 2**3 parse as a power.
        s = s.replace("**", "^");
        // a comma between digits is a decimal separator
        s = s.replaceAll("(?<=\\d),(?=\\d)", ".");
        // any other comma separates function arguments
        s = s.replace(',', ';');
        // Blanks are removed only after the comma rules run. So "1, 5" stays two arguments, while
        // "1,5" becomes 1.5.
        s = s.replaceAll("\\s+", "");
        // ROOT keeps lower-casing independent of the device language, so SIN and Pi become sin and
        // pi.
        return s.toLowerCase(Locale.ROOT);
    }

    // ------------------------------------------------------------- tokenizer

    private static final int NUM = 0, ID = 1, OP = 2;

    /**
     * num is filled only for NUM tokens. text keeps the source characters, which serve as names,
     * operators and parts of error messages.
     */
    private static final class Token {
        final int type; final double num; final String text;
        Token(int type, double num, String text) { this.type = type; this.num = num; this.text = text; }
    }

    /**
     * Scans the normalized text left to right and produces numbers, lower-case names and
     * single-character operators. Any other character fails.
     */
    private static List<Token> tokenize(String s) throws Fail {
        List<Token> out = new ArrayList<>();
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            // A leading dot starts a number, so ".5" reads as 0.5.
            if (c >= '0' && c <= '9' || c == '.') {
                int j = i; boolean dot = false, any = false;
                // ASCII digits only
                while (j < n && (Character.isDigit(s.charAt(j)) && s.charAt(j) < 0x80
                        || s.charAt(j) == '.')) {
                    // A second dot fails, as in "1.2.3".
                    if (s.charAt(j) == '.') { if (dot) throw new Fail("Bad number"); dot = true; }
                    else any = true;
                    j++;
                }
                if (!any) throw new Fail("Bad number");             // a lone "."
                // optional exponent: 3e2, 1e-5
                if (j < n && s.charAt(j) == 'e') {
                    // k looks ahead past an optional sign, and j moves only if digits follow. So
                    // "2e" stays the number 2 followed by the name e, which term later multiplies.
                    int k = j + 1;
                    if (k < n && (s.charAt(k) == '-' || s.charAt(k) == '+')) k++;
                    int dstart = k;
                    while (k < n && s.charAt(k) >= '0' && s.charAt(k) <= '9') k++;
                    if (k > dstart) j = k;              // only when digits follow
                }
                // The substring includes any exponent, so "3e2" parses as 300.
                out.add(new Token(NUM, Double.parseDouble(s.substring(i, j)), s.substring(i, j)));
                i = j; continue;
            }
            // Only lower-case letters are checked, because normalize has already lower-cased the
            // text.
            if (c >= 'a' && c <= 'z') {
                int j = i;
                // a run of letters, plus trailing digits when that forms a known function (log2)
                while (j < n && s.charAt(j) >= 'a' && s.charAt(j) <= 'z') j++;
                int k = j;
                while (k < n && s.charAt(k) >= '0' && s.charAt(k) <= '9') k++;
                // Trailing digits join the name only when the result is a listed function. "log2"
                // is one token, while "pi2" splits into the name pi and the number 2.
                if (k > j && FUNCS.contains(s.substring(i, k))) j = k;
                out.add(new Token(ID, 0, s.substring(i, j)));
                i = j; continue;
            }
            // The semicolon is the argument separator that normalize produces from commas.
            if ("+-*/^%!();".indexOf(c) >= 0) {
                out.add(new Token(OP, 0, String.valueOf(c)));
                i++;
                continue;
            }
            throw new Fail("Invalid characters in expression");
        }
        return out;
    }

    // ---------------------------------------------------------------- parser

    /** A parsed value, marked when it came from a percent sign. */
    private static final class Value {
        /**
         * The numeric result of the parsed piece.
         */
        final double value;
        /**
         * True only straight after a postfix %, and expr reads it to scale the right operand.
         * Binary operators, brackets and calls clear it, while unary signs keep it.
         */
        final boolean percent;
        Value(double value, boolean percent) { this.value = value; this.percent = percent; }
    }

    /**
     * Disabling suppression and the writable stack trace skips stack capture. These exceptions
     * exist only to carry a user message.
     */
    private static final class Fail extends Exception {
        Fail(String m) { super(m, null, false, false); }
    }

    /** Recursive-descent parser over the token list. */
    private static final class Parser {
        final List<Token> tokens;
        /**
         * Index of the next unread token, shared by every grammar method. Each method consumes
         * tokens by advancing it, and eval reads it afterwards to find leftovers.
         */
        int pos = 0;
        final boolean degrees, hasAns;
        final double ans;

        Parser(List<Token> tokens, boolean degrees, boolean hasAns, double ans) {
            this.tokens = tokens; this.degrees = degrees; this.hasAns = hasAns; this.ans = ans;
        }

        /** Is the current token the operator {@code op}? */
        private boolean isOp(String op) {
            // The bounds check lets callers probe past the end without exceptions. NUM and ID
            // tokens never match, even when their text equals op.
            return pos < tokens.size() && tokens.get(pos).type == OP
                    && tokens.get(pos).text.equals(op);
        }

        // expression -> term (("+" | "-") term)*
        Value expr() throws Fail {
            Value v = term();
            while (isOp("+") || isOp("-")) {
                // The operator is consumed before the right-hand term is parsed.
                boolean add = tokens.get(pos++).text.equals("+");
                Value r = term();
                // a percent operand is taken of the left side: 50 + 25% = 50 + 12.5
                double rv = r.percent ? v.value * r.value : r.value;
                double res = add ? v.value + rv : v.value - rv;
                // treat cancellation noise as an exact zero
                if (Math.abs(res) < Math.max(Math.abs(v.value), Math.abs(rv)) * 1e-14) res = 0;
                // Example: 0.3 - 0.1*3 gives about -5.6e-17, which is under the threshold of about
                // 3e-15, so the sum is stored as 0. The result never carries the percent flag.
                v = new Value(res, false);
            }
            return v;
        }

        // term -> unary (("*" | "/")? unary)*, a missing operator meaning multiplication
        Value term() throws Fail {
            Value v = unary();
            while (true) {
                if (isOp("*")) {
                    pos++;
                    // Multiplication drops the percent flag. So 50 + 2*10% adds 2*0.1 = 0.2 rather
                    // than a share of 50.
                    v = new Value(v.value * unary().value, false);
                } else if (isOp("/")) {
                    pos++;
                    double d = unary().value;
                    // An exact zero divisor fails here instead of producing Infinity. Overflow
                    // from other divisions is reported later by eval.
                    if (d == 0) throw new Fail("Division by zero");
                    v = new Value(v.value / d, false);
                } else if (startsFactor()) {
                    // Implicit multiplication: startsFactor decides whether the next token begins
                    // another operand, as in 2pi or 3(1+1).
                    v = new Value(v.value * unary().value, false);
                } else {
                    return v;
                }
            }
        }

        /** Can an implicitly multiplied factor start at the current token? */
        private boolean startsFactor() {
            if (pos >= tokens.size()) return false;
            Token t = tokens.get(pos);
            if (t.type == ID) return true;                          // 2pi, 2sqrt(4)
            if (t.type == OP && t.text.equals("(")) return true;    // 2(3+1)
            // a number right after a closing bracket: (2)3
            return t.type == NUM && pos > 0
                    && tokens.get(pos - 1).type == OP && tokens.get(pos - 1).text.equals(")");
        }

        // unary -> ("-" | "+") unary | power
        Value unary() throws Fail {
            if (isOp("-")) {
                pos++;
                Value v = unary();
                // The percent flag survives negation. So 50 - -10% first takes 10% of 50: 50 -
                // (-5) = 55.
                return new Value(-v.value, v.percent);
            }
            if (isOp("+")) {
                pos++;
                // Unary plus is dropped, and its operand keeps its percent flag.
                return unary();
            }
            return power();
        }

        // power -> postfix ("^" unary)?       (so -2^2 is -4 and a^-2 is a^(-2))
        Value power() throws Fail {
            Value b = postfix();
            if (isOp("^")) {
                pos++;
                // The exponent is parsed by unary, which reaches power again. This makes ^
                // right-associative: 2^3^2 is 2^9 = 512, and 2^-1 is 0.5.
                Value e = unary();
                // Zero raised to a negative power is reported as division by zero rather than
                // returned as Infinity.
                if (b.value == 0 && e.value < 0) throw new Fail("Division by zero");
                double r = Math.pow(b.value, e.value);
                if (r != r) throw new Fail("Not a real number");     // NaN, e.g. (-8)^0.5
                return new Value(r, false);
            }
            return b;
        }

        // postfix -> primary ("!" | "%")*
        Value postfix() throws Fail {
            Value v = primary();
            while (true) {
                if (isOp("!")) {
                    pos++;
                    // Postfix operators chain left to right, so 3!! is (3!)! = 720.
                    v = new Value(fact(v.value), false);
                } else if (isOp("%")) {
                    pos++;
                    // % divides by 100 and sets the flag. 50% alone evaluates to 0.5, and only an
                    // enclosing + or - in expr scales it by the left side.
                    v = new Value(v.value / 100.0, true);
                } else {
                    return v;
                }
            }
        }

        // primary -> NUMBER | NAME | "(" expression ")" | NAME "(" expression (";" expression)* ")"
        // a missing closing bracket at the end of the text is tolerated
        Value primary() throws Fail {
            // Reached when an operator has no operand, for example "2+" at the end.
            if (pos >= tokens.size()) throw new Fail("Incomplete expression");
            Token t = tokens.get(pos++);
            if (t.type == NUM) return new Value(t.num, false);
            if (t.type == OP && t.text.equals("(")) {
                Value v = expr();
                // A missing ")" is accepted only at the end of input. So "(2+3" gives 5, while
                // "(2+3;4)" fails on ';'.
                if (isOp(")")) pos++;
                else if (pos < tokens.size())
                    throw new Fail("Unexpected '" + tokens.get(pos).text + "'");
                // Brackets clear the percent flag, so 50 + (25%) adds 0.25 rather than 12.5.
                return new Value(v.value, false);
            }
            // Any other operator here, such as ")" or "*", cannot start an operand.
            if (t.type != ID) throw new Fail("Unexpected '" + t.text + "'");
            // A name followed directly by "(" is a call. Otherwise it must be one of the constants
            // below.
            if (isOp("(")) {                            // function call
                pos++;
                List<Double> a = new ArrayList<>();
                // Empty brackets fail with the function's name, for example "sqrt needs a value".
                if (isOp(")")) throw new Fail(t.text + " needs a value");
                while (true) {
                    // Each argument is a full expression, and its percent flag is dropped.
                    a.add(expr().value);
                    if (isOp(";")) pos++; else break;
                }
                if (isOp(")")) pos++;
                else if (pos < tokens.size())
                    throw new Fail("Unexpected '" + tokens.get(pos).text + "'");
                // call checks both the name and the argument count. An unknown name such as pi(2)
                // fails there.
                return new Value(call(t.text, a), false);
            }
            // a constant, not a function
            switch (t.text) {
                case "pi":  return new Value(Math.PI, false);
                case "e":   return new Value(Math.E, false);
                case "tau": return new Value(Math.PI * 2, false);
                // ans resolves only when eval was given hasAns. Otherwise using it fails.
                case "ans": if (!hasAns) throw new Fail("No answer to use yet");
                    return new Value(ans, false);
                default: throw new Fail("Unknown name '" + t.text + "'");
            }
        }

        // ----------------------------------------------------------- functions

        private void need(String name, List<Double> a, int lo, int hi) throws Fail {
            // Integer.MAX_VALUE as hi means there is no upper limit. Messages read, for example,
            // "round needs 1 to 2 values" or "min needs 1 or more values".
            if (a.size() < lo || a.size() > hi) {
                String want = lo == hi ? "needs " + lo + (lo == 1 ? " value" : " values")
                        : "needs " + lo + (hi == Integer.MAX_VALUE
                                ? " or more values" : " to " + hi + " values");
                throw new Fail(name + " " + want);
            }
        }

        /** Checks that an argument is a whole number small enough to be exact. */
        private double whole(String name, double x) throws Fail {
            // The 9e15 limit stays below 2^53, where every whole double is exact. NaN fails
            // because it never equals Math.rint of itself, and infinities fail the size check.
            if (x != Math.rint(x) || Math.abs(x) > 9e15)
                throw new Fail(name + " needs whole numbers");
            return x;
        }

        /**
         * Dispatches on the lower-case name with every argument already evaluated. Each case
         * checks the argument count with need before using the values.
         */
        double call(String name, List<Double> a) throws Fail {
            // x is read before need validates the count, so an empty list gives 0 here instead of
            // throwing.
            double x = a.isEmpty() ? 0 : a.get(0);
            switch (name) {
                case "abs":   need(name, a, 1, 1); return Math.abs(x);
                case "int":
                // Rounds toward zero: -2.7 becomes -2 and 2.7 becomes 2.
                case "trunc": need(name, a, 1, 1); return x < 0 ? Math.ceil(x) : Math.floor(x);
                case "floor": need(name, a, 1, 1); return Math.floor(x);
                case "ceil":  need(name, a, 1, 1); return Math.ceil(x);
                case "round":
                    need(name, a, 1, 2);
                    // With one argument, Math.rint rounds halves to even, so round(2.5) is 2.
                    if (a.size() == 1) return Math.rint(x);
                    int d = (int) whole(name, a.get(1));
                    if (d < -15 || d > 15 || Double.isNaN(x) || Double.isInfinite(x))
                        throw new Fail("round: digits out of range");
                    // new BigDecimal(x) sees the exact binary value, so round(2.675;2) gives 2.67,
                    // because 2.675 is stored slightly below. A negative digit count rounds to
                    // tens: round(1234;-2) is 1200.
                    return new BigDecimal(x)
                            .setScale(d, RoundingMode.HALF_EVEN).doubleValue();
                case "pow":   need(name, a, 2, 2);
                    if (x == 0 && a.get(1) < 0) throw new Fail("Division by zero");
                    return Math.pow(x, a.get(1));
                case "min":   need(name, a, 1, Integer.MAX_VALUE);
                    // The fold starts from the first argument and visits it again, which leaves
                    // the result unchanged.
                    double m = x; for (double v : a) m = Math.min(m, v); return m;
                case "max":   need(name, a, 1, Integer.MAX_VALUE);
                    double M = x; for (double v : a) M = Math.max(M, v); return M;
                case "sqrt":  need(name, a, 1, 1);
                    if (x < 0) throw new Fail("Not a real number");
                    return Math.sqrt(x);
                case "cbrt":  need(name, a, 1, 1); return Math.cbrt(x);
                case "exp":   need(name, a, 1, 1); return Math.exp(x);
                // logOf receives the already computed logarithm and only checks the input.
                // Negatives and zero therefore give messages instead of NaN or -Infinity.
                case "log":   need(name, a, 1, 1); return logOf(x, Math.log10(x));
                case "ln":    need(name, a, 1, 1); return logOf(x, Math.log(x));
                // Change of base: log2(8) is ln 8 / ln 2 = 3.
                case "log2":  need(name, a, 1, 1); return logOf(x, Math.log(x) / Math.log(2));
                case "sin":   need(name, a, 1, 1); return sin(x);
                case "cos":   need(name, a, 1, 1); return cos(x);
                case "tan":   need(name, a, 1, 1); return tan(x);
                // Math returns radians, which back converts in degree mode. asin(1) is 90 in
                // degrees and about 1.5708 otherwise.
                case "asin":  need(name, a, 1, 1); return back(Math.asin(x));
                case "acos":  need(name, a, 1, 1); return back(Math.acos(x));
                case "atan":  need(name, a, 1, 1); return back(Math.atan(x));
                // The first argument is y, as in Math.atan2, so atan2(1;-1) is 135 in degree mode.
                case "atan2": need(name, a, 2, 2); return back(Math.atan2(x, a.get(1)));
                case "sinh":  need(name, a, 1, 1); return Math.sinh(x);
                case "cosh":  need(name, a, 1, 1); return Math.cosh(x);
                case "tanh":  need(name, a, 1, 1); return Math.tanh(x);
                // deg and rad convert explicitly and ignore the angle mode.
                case "deg":   need(name, a, 1, 1); return Math.toDegrees(x);
                case "rad":   need(name, a, 1, 1); return Math.toRadians(x);
                case "factorial":
                case "fact":  need(name, a, 1, 1); return fact(x);
                case "mod":
                    need(name, a, 2, 2);
                    double d2 = a.get(1);
                    if (d2 == 0) throw new Fail("Division by zero");
                    double r = x - Math.floor(x / d2) * d2;  // floored modulo, so -7 mod 3 is 2
                    // Example: mod(0.3;0.1) gives r of about 0.09999999999999998, just under the
                    // divisor, which the next line returns as 0.
                    return Math.abs(r - d2) < Math.abs(d2) * 1e-12 ? 0 : r;      // rounding noise next to the divisor
                case "ncr":
                case "npr":
                    need(name, a, 2, 2);
                    double n = whole(name, x), k = whole(name, a.get(1));
                    // Both values must be whole with 0 <= k <= n. So ncr(5;2) is accepted and
                    // npr(3;5) fails.
                    if (n < 0 || k < 0 || k > n) throw new Fail(name + " needs 0 <= k <= n");
                    double res = 1;
                    if (name.equals("npr")) {
                        // n * (n-1) * ... * (n-k+1)
                        for (double j = 0; j < k; j++) res *= n - j;
                    } else {
                        double kk = Math.min(k, n - k);                 // fewer steps with the smaller k
                        // Example for ncr(5;2): kk is 2, res becomes 4*1/1 = 4, then 4*5/2 = 10.
                        for (double j = 1; j <= kk; j++)
                            res = res * (n - kk + j) / j;     // stays a whole number at every step
                        // rint removes any fraction that floating-point rounding leaves in large
                        // results.
                        res = Math.rint(res);
                    }
                    // For npr, 5 and 2 give 5*4 = 20, with no rounding applied.
                    return res;
                case "gcd":
                case "lcm":
                    need(name, a, 2, 2);
                    // Signs are dropped, so gcd and lcm work on magnitudes.
                    long p = (long) Math.abs(whole(name, x));
                    long q = (long) Math.abs(whole(name, a.get(1)));
                    long g = p;
                    long h = q;
                    // Euclid's algorithm: gcd(12;18) steps through (12,18), (18,12), (12,6), (6,0)
                    // and gives 6.
                    while (h != 0) {
                        long t = g % h;
                        g = h;
                        h = t;
                    }
                    if (name.equals("gcd")) return g;                   // gcd(0, 0) = 0 here
                    // Dividing before multiplying keeps the product smaller: lcm(4;6) is (4/2)*6 =
                    // 12. The multiplication happens in double.
                    return g == 0 ? 0 : (double) (p / g) * q;
            }
            // Reached by a bracketed name that matches no case.
            throw new Fail("Unknown function '" + name + "'");
        }

        /**
         * Negatives are checked first, then zero. For positive x, r is returned unchanged, and a
         * NaN x passes through for eval to report.
         */
        private double logOf(double x, double r) throws Fail {
            if (x < 0) throw new Fail("Not a real number");
            if (x == 0) throw new Fail("log of 0 is not defined");
            return r;
        }

        private double sin(double x) {
            if (degrees) {
                // Reduces any angle into [0,360). -90 gives (-90+360)%360 = 270, so sin(-90)
                // returns exactly -1.
                double f = (x % 360 + 360) % 360;
                if (f == 0 || f == 180) return 0;       // exact values at whole multiples of 90 degrees
                if (f == 90) return 1;
                if (f == 270) return -1;
                // Other degree angles are converted. In radian mode, x goes straight to Math.sin.
                x = Math.toRadians(x);
            }
            // tiny turns near-zero noise, such as sin(pi) of about 1.2e-16, into 0.
            return tiny(Math.sin(x));
        }

        private double cos(double x) {
            if (degrees) {
                // Same reduction as sin: cos(-180) lands on 180 and returns exactly -1.
                double f = (x % 360 + 360) % 360;
                if (f == 90 || f == 270) return 0;
                if (f == 0) return 1;
                if (f == 180) return -1;
                x = Math.toRadians(x);
            }
            return tiny(Math.cos(x));
        }

        private double tan(double x) throws Fail {
            if (degrees) {
                double f = (x % 180 + 180) % 180;    // tan has a period of 180 degrees
                // 270 degrees also reduces to 90 and fails the same way.
                if (f == 90) throw new Fail("Undefined (tan of 90 degrees)");
                if (f == 0) return 0;
                x = Math.toRadians(x);
            }
            return tiny(Math.tan(x));
        }

        /** Converts an inverse-trigonometric result to degrees when in degree mode. */
        private double back(double radians) {
            return degrees ? Math.toDegrees(radians) : radians;
        }

        /**
         * The 1e-15 cutoff is absolute, so any true result smaller than that also shows as 0.
         */
        private static double tiny(double v) { return Math.abs(v) < 1e-15 ? 0 : v; }

        private double fact(double x) throws Fail {
            // NaN fails here too, because it never equals Math.rint of itself.
            if (x != Math.rint(x) || x < 0) throw new Fail("Factorial needs a whole number, 0 or more");
            if (x > 170) throw new Fail("Result too large (overflow)");     // 171! overflows a double
            double r = 1;
            // x is at most 170 here, so an int counter covers it. 0! and 1! skip the loop and
            // return 1.
            for (int i = 2; i <= x; i++) r *= i;
            return r;
        }
    }
}
