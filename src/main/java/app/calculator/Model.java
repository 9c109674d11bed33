/*
 * Keeps the state of a calculator with up to three expression rows: it edits each row's text one
 * key at a time, evaluates the rows through Expr and, while row 3 is off, combines rows 1 and 2
 * with op3 into slot 3. press sends each key to an editing helper and then calls recompute, which
 * refreshes res, val and err for the rows. commit evaluates the focused row, stores ans and a
 * history Item, then moves to the next enabled row or marks the row fresh. The parallel arrays are
 * indexed by row 1..3, and fresh[r] decides whether the next key replaces the row or continues
 * from its result.
 */
package app.calculator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/** Calculator model: up to three expression rows, and a sign that combines rows 1 and 2 while row 3 is off. */
final class Model {
    final String[] expr = {"", "", "", ""};      // rows 1..3 (index 0 unused)
    char op3 = '+';
    int sel = 1;
    boolean on2, on3;
    boolean advanced, hasMem, degrees, hasAns;
    double mem, ans;

    final List<Item> history = new ArrayList<>();

    /**
     * res, val and err run parallel to expr. An empty res means the row is blank or does not
     * evaluate, and val[r] is only meaningful while res[r] is non-empty. While row 3 is off, slot
     * 3 holds the signed total of rows 1 and 2.
     */
    final String[] res = {"", "", "", ""};
    final double[] val = new double[4];
    final String[] err = {"", "", "", ""};

    /**
     * Set by commit when no other row is enabled. A digit then starts the row over, while an
     * operator or postfix key continues from res.
     */
    private final boolean[] fresh = new boolean[4];

    static final int MAX_HISTORY = 200;
    static final char[] SIGNS = {'+', '-', '*', '/'};

    String note = "";

    Model() { recompute(); }

    boolean enabled(int r) { return r == 1 || (r == 2 && on2) || (r == 3 && on3); }
    /**
     * Falls back to row 1 when the selected row has since been disabled.
     */
    int row() { return enabled(sel) ? sel : 1; }

    void select(int r) {
        if (!enabled(r)) return;
        // Leaving a row drops its fresh flag, so coming back to it appends to the text instead of
        // restarting it.
        if (sel != r) fresh[sel] = false;
        sel = r;
    }

    void toggle2() {
        on2 = !on2;
        if (on2) select(2);
        else { fresh[2] = false; if (sel == 2) sel = 1; }
        recompute();
    }

    void toggle3() {
        on3 = !on3;
        if (on3) select(3);
        else { fresh[3] = false; if (sel == 3) sel = 1; }
        recompute();
    }

    void cycleSign() {
        int idx = 0;
        // Finds op3's position and steps to the next sign, wrapping round: '/' is at index 3, and
        // (3+1)%4 = 0 gives '+'.
        for (int i = 0; i < SIGNS.length; i++) if (SIGNS[i] == op3) idx = i;
        op3 = SIGNS[(idx + 1) % SIGNS.length];
        recompute();
    }

    void toggleAngle() { degrees = !degrees; recompute(); }

    void clearRow(int r) { expr[r] = ""; err[r] = ""; fresh[r] = false; recompute(); }

    void clearAllRows() {
        for (int r = 1; r <= 3; r++) { expr[r] = ""; err[r] = ""; fresh[r] = false; }
        recompute();
    }

    private int nextEnabled(int r) {
        for (int i = 1; i <= 3; i++) {
            // Visits the rows after r in circular order, ending with r itself. For r=3 it tries 1,
            // then 2, then 3, and since row 1 is always enabled it returns 1.
            int c = ((r - 1 + i) % 3) + 1;
            if (enabled(c)) return c;
        }
        return r;
    }

    // ---------- input ----------

    void press(String k) {
        note = "";
        int r = row();
        switch (k) {
            // C and = return early because clearRow and commit already call recompute.
            case "C":  clearRow(r); return;
            case "=":  commit(); return;
            case "BS": backspace(r); break;
            case "MC": hasMem = false; mem = 0; break;
            case "MR":
                if (hasMem) insertText(Expr.canon(mem));
                else note = "Memory is empty";
                break;
            case "M+": case "M-": memory(r, k.equals("M+")); break;
            case "x2":  wrap(r, "(", ")^2", "^2"); break;
            case "x3":  wrap(r, "(", ")^3", "^3"); break;
            case "inv": wrap(r, "1/(", ")", "1/"); break;
            default:   insertKey(r, k); break;
        }
        recompute();
    }

    private void memory(int r, boolean add) {
        // Uses the row's live result rather than a committed one, so an empty or invalid row has
        // nothing to add.
        if (res[r].isEmpty()) { note = "No result to " + (add ? "add" : "subtract"); return; }
        double base = hasMem ? mem : 0.0;
        // With no stored memory the base is 0, so M- with val 5 sets memory to -5.
        mem = add ? base + val[r] : base - val[r];
        hasMem = true;
        note = "M = " + Expr.canon(mem);
    }

    /** x², x³, 1/x: operate on the current entry, fresh result, or ans. */
    private void wrap(int r, String open, String close, String post) {
        String b = expr[r];
        // On a fresh row the operation applies to the shown result, not to the typed expression.
        if (fresh[r] && !res[r].isEmpty()) b = res[r];
        fresh[r] = false;
        err[r] = "";
        // Drops trailing operators and dots, so "12+" becomes "12" and "3." becomes "3".
        while (!b.isEmpty() && (isBin(b.charAt(b.length() - 1)) || b.endsWith("."))) {
            b = b.substring(0, b.length() - 1);
        }
        if (b.isEmpty()) {
            // With no operand and no answer, the row keeps its text; only fresh and err were
            // cleared.
            if (!hasAns) return;   // nothing to operate on
            b = "ans";
        }
        String out;
        // A bare number, ans or word takes the short form, e.g. "12" gives "12^2" or "1/12".
        // Anything else is wrapped, e.g. "2+3" gives "(2+3)^2", and a negative result "-4" gives
        // "(-4)^2".
        if (b.matches("[0-9.]+") || b.equals("ans") || b.matches("[a-z]+")) {
            out = post.startsWith("^") ? b + post : post + b;
        } else {
            out = open + b + close;
        }
        expr[r] = out;
    }

    private static boolean isDigit(char c) { return c >= '0' && c <= '9'; }
    private static boolean isLetter(char c) { return c >= 'a' && c <= 'z'; }
    private static boolean isBin(char c) {
        return c == '+' || c == '-' || c == '*' || c == '/' || c == '^';
    }
    private static boolean endsValue(char c) {
        return isDigit(c) || c == '.' || c == ')' || isLetter(c) || c == '%' || c == '!';
    }
    /**
     * Returns the number being typed at the end: "12+3.5" gives "3.5", and "2*(" gives "".
     */
    private static String tail(CharSequence e) {
        int i = e.length();
        while (i > 0 && (isDigit(e.charAt(i - 1)) || e.charAt(i - 1) == '.')) i--;
        return e.subSequence(i, e.length()).toString();
    }
    private static int count(CharSequence e, char c) {
        int n = 0;
        for (int i = 0; i < e.length(); i++) if (e.charAt(i) == c) n++;
        return n;
    }

    private void insertKey(int r, String k) {
        StringBuilder e = new StringBuilder(expr[r]);
        if (fresh[r]) {
            fresh[r] = false;
            // Continue from a fresh result only after an operator or postfix key; a number starts over.
            boolean op = k.length() == 1 && (isBin(k.charAt(0)) || k.charAt(0) == '%' || k.charAt(0) == '!');
            e.setLength(0);
            if (op && !res[r].isEmpty()) {
                String rv = res[r];
                // A negative result is parenthesised so that the next operator applies to all of
                // it: "-4" followed by ^ gives "(-4)^".
                e.append(rv.startsWith("-") ? "(" + rv + ")" : rv);
            }
        }
        err[r] = "";
        char last = e.length() == 0 ? 0 : e.charAt(e.length() - 1);

        if (k.equals("00") || (k.length() == 1 && isDigit(k.charAt(0)))) {
            String t = tail(e);
            if (k.equals("00")) {
                // An empty tail after a value inserts "*0" (so "pi" gives "pi*0"), an empty tail
                // anywhere else inserts a single "0", and a lone "0" tail is left alone so the
                // entry never becomes "000".
                if (t.isEmpty()) { if (endsValue(last)) e.append('*'); e.append('0'); }
                else if (!t.equals("0")) e.append("00");
            } else {
                // "1+0" followed by 5 becomes "1+5".
                if (t.equals("0")) { e.setLength(e.length() - 1); e.append(k); }   // no leading zeros
                else { if (t.isEmpty() && endsValue(last)) e.append('*'); e.append(k); }
            }
        } else if (k.equals(".")) {
            String t = tail(e);
            if (!t.contains(".")) {
                // Each number gets at most one dot. A dot with no digits starts "0.", and after a
                // value it adds "*" first, so ")" gives ")*0.".
                if (t.isEmpty()) { if (endsValue(last)) e.append('*'); e.append("0."); }
                else e.append('.');
            }
        } else if (k.length() == 1 && isBin(k.charAt(0))) {
            binary(e, k.charAt(0));
        } else if (k.equals("%") || k.equals("!")) {
            // A trailing dot is dropped first, so "3." followed by % becomes "3%". % may repeat,
            // but ! is ignored after % or !.
            if (last == '.') { e.setLength(e.length() - 1); last = e.length() == 0 ? 0 : e.charAt(e.length() - 1); }
            if (isDigit(last) || last == ')' || isLetter(last) || (last == '%' && k.equals("%")))
                e.append(k);
            // else: nothing to postfix (start of entry, after an operator, ...) -> ignore
        } else if (k.equals("(")) {
            if (endsValue(last)) e.append('*');     // implicit multiplication: 2( -> 2*(
            e.append('(');
        } else if (k.equals(")")) {
            if (last == '.') { e.setLength(e.length() - 1); last = e.length() == 0 ? 0 : e.charAt(e.length() - 1); }
            // Closes only while some '(' is still unclosed and the entry does not end in '(', ';',
            // an operator or nothing.
            if (count(e, '(') > count(e, ')') && last != '(' && last != ';' && !isBin(last) && last != 0)
                e.append(')');
        } else if (k.equals(";")) {
            if (count(e, '(') > count(e, ')') && endsValue(last) && last != '.')
                e.append(';');                          // argument separator
        } else if (k.equals("pi") || k.equals("e") || k.equals("tau") || k.equals("ans")
                || k.endsWith("(") || k.equals("10x")) {
            // ans is inserted even without an answer; the note only warns about it.
            if (k.equals("ans") && !hasAns) note = "No answer yet: press = first";
            if (endsValue(last)) e.append('*');
            // The 10x key inserts "10^(". Other constants and function keys that end in "(" are
            // inserted as they are.
            e.append(k.equals("10x") ? "10^(" : k);
        }
        expr[r] = e.toString();
    }

    private void binary(StringBuilder e, char op) {
        int n = e.length();
        // On an empty entry, '+' is ignored and any other operator continues from the answer as
        // "ans" plus the operator, when an answer exists.
        if (n == 0) {
            if (op == '-') e.append('-');           // a leading '-' starts a negative number
            else if (op != '+' && hasAns) e.append("ans").append(op);
            return;
        }
        char last = e.charAt(n - 1);
        // "3." followed by + becomes "3+".
        if (last == '.') { e.setLength(n - 1); binary(e, op); return; }
        // After '(' or ';' only a minus sign is accepted, and only as a sign.
        if (last == '(' || last == ';') { if (op == '-') e.append('-'); return; }
        if (isBin(last)) {
            // Let a minus sign start a negative number after an operator: 2*-3 (not after another sign: 3+-5).
            if (op == '-' && (last == '*' || last == '/' || last == '^')) { e.append('-'); return; }
            // Replaces the previous operator: "2+" followed by * becomes "2*". For "2*-" followed
            // by +, both '-' and '*' go and the recursion yields "2+".
            e.setLength(n - 1);
            if (last == '-' && e.length() > 0 && isBin(e.charAt(e.length() - 1)))
                e.setLength(e.length() - 1);        // swallow the sign we're replacing: 2*-+ -> 2+
            binary(e, op);
            return;
        }
        e.append(op);
    }

    private void backspace(int r) {
        fresh[r] = false;
        err[r] = "";
        StringBuilder e = new StringBuilder(expr[r]);
        int n = e.length();
        if (n == 0) return;
        char last = e.charAt(n - 1);
        int cut = n - 1;
        // Deletes the whole function token: for "2sin(" the cut moves back to 0 and then forward
        // over the digit to 1, leaving "2". For "10^(" only "(" goes, since '^' stops the scan.
        if (last == '(') {
            while (cut > 0 && (isLetter(e.charAt(cut - 1)) || isDigit(e.charAt(cut - 1)))) cut--; // back over the function name
            while (cut < n - 1 && isDigit(e.charAt(cut))) cut++;   // keep a number typed before the name: 2sin( -> 2
        } else if (isLetter(last)) {
            while (cut > 0 && isLetter(e.charAt(cut - 1))) cut--;
        }
        e.setLength(cut);
        expr[r] = e.toString();
    }

    // ---------- commit ----------

    void commit() {
        note = "";
        int r = row();
        String e = expr[r].trim();
        // A blank row leaves ans, the history and the selection unchanged.
        if (e.isEmpty()) return;
        Expr.Result x = Expr.eval(e, degrees, hasAns, ans);
        // On failure the row text and ans stay as they were, and the message goes to err[r].
        if (!x.ok()) { err[r] = x.err; recompute(); return; }
        // ans is parsed back from the canonical string, so it equals the value that was shown.
        String sv = Expr.canon(x.v);
        // This must run before ans is updated: the previous answer replaces each whole-word ans in
        // both the history text and the row, e.g. with ans -3, "ans*2" becomes "(-3)*2".
        if (e.matches(".*\\bans\\b.*")) {
            String av = Expr.canon(ans);
            e = e.replaceAll("\\bans\\b",
                    Matcher.quoteReplacement(av.startsWith("-") ? "(" + av + ")" : av));
            expr[r] = e;
        }
        ans = Double.parseDouble(sv);
        hasAns = true;
        long ts = fakeNow != 0 ? fakeNow : System.currentTimeMillis();
        history.add(new Item(ts, r, e, sv));
        while (history.size() > MAX_HISTORY) history.remove(0);
        err[r] = "";
        int nx = nextEnabled(r);
        if (nx != r) { sel = nx; fresh[r] = false; }   // move on to the next enabled row
        else fresh[r] = true;                          // single row: next digit starts over
        recompute();
    }

    /** Validate a shared/pasted expression: only expression characters, and it must parse. */
    static String clean(String s) {
        String t = Expr.normalize(s);
        // An empty return means the text was rejected, whether for being blank, longer than 200
        // characters or containing a foreign character.
        if (t.isEmpty() || t.length() > 200) return "";
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (!isDigit(c) && !isLetter(c) && ".+-*/^%!();".indexOf(c) < 0) return "";
        }
        // The trial parse runs in radians with ans set to 1.0, so text that mentions ans is still
        // accepted.
        return Expr.eval(t, false, true, 1.0).ok() ? t : "";
    }

    /** Insert the expression into the current row (implicit * after a value, leading '-' wrapped in parens). */
    boolean insertText(String text) {
        String s = clean(text);
        if (s.isEmpty()) { note = "Nothing to use"; return false; }
        int r = row();
        // A fresh row is replaced rather than appended to.
        StringBuilder e = new StringBuilder(fresh[r] ? "" : expr[r]);
        fresh[r] = false;
        err[r] = "";
        char last = e.length() == 0 ? 0 : e.charAt(e.length() - 1);
        if (endsValue(last)) e.append('*');
        // A leading '-' is parenthesised unless it starts the entry or follows '(' or ';'. "2"
        // plus "-3" gives "2*(-3)", and "2+" gives "2+(-3)".
        boolean paren = s.startsWith("-") && e.length() > 0 && last != '(' && last != ';';
        e.append(paren ? "(" + s + ")" : s);
        expr[r] = e.toString();
        recompute();
        return true;
    }

    /** Replace the focused row with an expression. */
    void setExpression(String text) {
        // Text that clean rejects empties the focused row.
        String s = clean(text);
        int r = row();
        expr[r] = s;
        err[r] = "";
        fresh[r] = false;
        recompute();
    }

    /** Insert row {@code from}'s result into the current row. */
    void insertFrom(int from) {
        if (from == row()) return;
        if (res[from].isEmpty()) { note = "Row " + from + " has no result yet"; return; }
        insertText(res[from]);
    }

    // ---------- per-row results and the signed total ----------

    /** Evaluate every enabled row and update the signed total. */
    void recompute() {
        for (int r = 1; r <= 3; r++) {
            if (r == 3 && !on3) continue;
            if (r == 2 && !on2) { res[2] = ""; continue; }
            // A blank or failing row only loses its result; err is set by commit, not here, and
            // val keeps its old value.
            Expr.Result x = expr[r].trim().isEmpty() ? null
                    : Expr.eval(expr[r], degrees, hasAns, ans);
            if (x == null || !x.ok()) { res[r] = ""; continue; }
            double v = x.v;
            res[r] = Expr.canon(v);
            val[r] = v;
        }
        // With row 3 on, row 3 is an ordinary row and there is no total.
        if (on3) return;
        res[3] = ""; err[3] = "";
        if (!on2 || res[1].isEmpty() || res[2].isEmpty()) return;
        double a = val[1], b = val[2], t;
        boolean ok = true;
        switch (op3) {
            // Cancellation noise is snapped to zero: 0.30000000000000004 + (-0.3) gives about
            // 5.6e-17, which is below 0.3e-14, so the sum becomes 0.
            case '+': t = a + b; if (Math.abs(t) < Math.max(Math.abs(a), Math.abs(b)) * 1e-14) t = 0; break;
            case '-': t = a - b; if (Math.abs(t) < Math.max(Math.abs(a), Math.abs(b)) * 1e-14) t = 0; break;
            case '*': t = a * b; break;
            default:
                // Division checks for a zero divisor first. The check after the switch catches
                // overflow such as 1e308*10.
                if (b == 0) { ok = false; err[3] = "Division by zero"; t = 0; }
                else t = a / b;
        }
        if (ok && (Double.isNaN(t) || Double.isInfinite(t))) {
            ok = false;
            err[3] = "Result too large (overflow)";
        }
        // On error res[3] stays empty and err[3] holds the message.
        if (ok) { res[3] = Expr.canon(t); val[3] = t; }
    }

    /** One committed calculation in the history log; the time is Unix epoch milliseconds. */
    static final class Item {
        final long time;
        final int row;
        /**
         * The committed text with ans already replaced by its value, alongside the canonical
         * result string.
         */
        final String expr;
        final String res;

        Item(long time, int row, String expr, String res) {
            this.time = time; this.row = row; this.expr = expr; this.res = res;
        }
    }

    // when nonzero, used instead of System.currentTimeMillis()
    static long fakeNow = 0;
}
