/*
 * Builds the calculator's main screen in code. It has a header with history and settings buttons,
 * three expression rows, mode chips, an action strip, the main key pad and the advanced key panel,
 * all inside a vertical scroll view. Every user action goes into the Model and then through
 * changed, which shows any pending model note as a toast, redraws everything with refresh, and
 * saves through Store only for = and the clear actions. refresh rebuilds all visible state from
 * the model and the settings each time, including the chips of the action strip. On wide screens
 * the advanced panel sits to the right of the keypad column; otherwise it is stacked below and
 * shown only while the advanced chip is on.
 */
package app.calculator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/** The three calculation rows plus the key pad, with the advanced panel beside it on wide screens. */
final class CalcScreen extends LinearLayout {

    /** Widest content in dp before the spare width becomes side padding. */
    private static final int MAX_WIDTH_DP = 640;

    // Keys: code · label · style
    //   style picks the key colour: d = digit  o = operation  c = clear  b = backspace  e = equals  else function
    private static final String[][] MAIN = {
            {"C", "C", "c"}, {"(", "(", ""}, {")", ")", ""}, {"%", "%", ""},
            {"BS", "⌫", "b"}, {"7", "7", "d"}, {"8", "8", "d"}, {"9", "9", "d"}, {"/", "÷", "o"},
            {"^", "^", "o"}, {"4", "4", "d"}, {"5", "5", "d"}, {"6", "6", "d"}, {"*", "×", "o"},
            {"ans", "ans", ""}, {"1", "1", "d"}, {"2", "2", "d"}, {"3", "3", "d"}, {"-", "−", "o"},
            {"pi", "π", ""}, {"0", "0", "d"}, {"00", "00", "d"}, {".", ".", "d"}, {"+", "+", "o"}, {"=", "=", "e"},
    };

    // Advanced keys: code · label
    private static final String[][] ADV = {
            {"sqrt(", "√"}, {"x2", "x²"}, {"x3", "x³"},
            {"cbrt(", "∛"}, {"inv", "1/x"}, {"sin(", "sin"}, {"cos(", "cos"}, {"tan(", "tan"}, {"asin(", "asin"},
            {"acos(", "acos"}, {"atan(", "atan"}, {"log(", "log"}, {"ln(", "ln"}, {"log2(", "log₂"},
            {"10x", "10ˣ"}, {"e", "e"}, {"tau", "τ"}, {"ncr(", "nCr"}, {"abs(", "abs"}, {"round(", "round"},
            {"floor(", "floor"}, {"ceil(", "ceil"}, {"!", "n!"}, {"npr(", "nPr"}, {"gcd(", "gcd"}, {"mod(", "mod"},
            {"exp(", "exp"}, {"lcm(", "lcm"}, {"min(", "min"}, {";", ";"}, {"max(", "max"}, {"MC", "MC"}, {"MR", "MR"},
            {"M+", "M+"}, {"M-", "M−"},
    };

    private final MainActivity activity;
    private final Model model;
    /**
     * Read once from the activity; it fixes the layout shape for the life of this view, so a
     * change needs a new CalcScreen.
     */
    private final boolean wide;

    /**
     * These four arrays are indexed by row number 1 to 3, so slot 0 stays null.
     */
    private final LinearLayout[] card = new LinearLayout[4];
    private final TextView[] expr = new TextView[4];
    private final TextView[] result = new TextView[4];
    private final TextView[] tag = new TextView[4];
    /**
     * Takes the place of row 3's expression while row 3 is not switched on (model.on3 false).
     */
    private final LinearLayout autoLine;
    private final TextView signChip;
    private final TextView advChip;
    private final TextView angleChip;
    private final TextView memChip;
    private final LinearLayout actions;
    private final LinearLayout advPanel;
    /**
     * Not final because keypad() assigns it; refresh checks for null and relabels it with the
     * current decimal character.
     */
    private TextView pointKey;

    /**
     * Order matters here: autoLine and signChip must exist before makeRow(3) adds them, and every
     * chip and panel must exist before the final refresh() touches them.
     */
    CalcScreen(MainActivity a, Model m) {
        super(a);
        activity = a;
        model = m;
        wide = a.isWide();
        setOrientation(VERTICAL);
        setBackgroundColor(Ui.BG);

        // header
        LinearLayout head = new LinearLayout(a);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.setPadding(Ui.dp(a, 16f), Ui.dp(a, 8f), Ui.dp(a, 4f), 0);
        TextView title = Ui.text(a, a.getString(R.string.app_title), 22f, Ui.TEXT, true);
        head.addView(title, Ui.lp(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        head.addView(Ui.iconButton(a, R.drawable.ic_history, 24, v -> a.showHistory(true)),
                Ui.lp(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
        head.addView(Ui.iconButton(a, R.drawable.ic_settings, 24, v -> a.showSettings(true)),
                Ui.lp(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView sv = new ScrollView(a);
        sv.setFillViewport(true);
        LinearLayout col = new LinearLayout(a);
        col.setOrientation(VERTICAL);

        // rows
        LinearLayout rows = new LinearLayout(a);
        rows.setOrientation(VERTICAL);
        autoLine = new LinearLayout(a);
        signChip = Ui.chip(a, "+", true, v -> {
            m.cycleSign();
            changed(false);
        });
        // Rows are built in order 1, 2, 3; only the first gets no top margin, the others get 6.
        for (int i = 1; i <= 3; i++) {
            rows.addView(makeRow(i), Ui.lpMargin(a, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, i == 1 ? 0 : 6, 0, 0));
        }
        col.addView(rows, Ui.lpMargin(a, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 4, 0, 0));

        // mode chips
        LinearLayout modes = new LinearLayout(a);
        modes.setGravity(Gravity.CENTER_VERTICAL);
        advChip = Ui.chip(a, a.getString(R.string.chip_adv), false, v -> {
            m.advanced = !m.advanced;
            changed(false);
        });
        angleChip = Ui.chip(a, "", false, v -> {
            m.toggleAngle();
            changed(false);
        });
        // Tapping the memory chip recalls memory by sending the MR key to the model.
        memChip = Ui.chip(a, "", false, v -> {
            m.press("MR");
            changed(false);
        });
        // On wide screens the advanced panel is always visible (see refresh), so the toggle chip
        // is left out there.
        if (!wide) modes.addView(advChip, Ui.lpMargin(a, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 6, 0));
        modes.addView(angleChip, Ui.lpMargin(a, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 6, 0));
        modes.addView(memChip, Ui.lpMargin(a, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, 0));
        col.addView(modes, Ui.lpMargin(a, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 8, 0, 0));

        // action strip
        HorizontalScrollView hs = new HorizontalScrollView(a);
        hs.setHorizontalScrollBarEnabled(false);
        actions = new LinearLayout(a);
        hs.addView(actions);
        col.addView(hs, Ui.lpMargin(a, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 6, 0, 0));

        // keypad
        col.addView(keypad(), Ui.lpMargin(a, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 8, 0, 0));

        // When wide, the keypad column is wrapped with the panel in a horizontal split that
        // replaces col, so the padding and scroll view below apply to both halves.
        advPanel = advanced();
        if (wide) {
            LinearLayout split = new LinearLayout(a);
            split.setOrientation(HORIZONTAL);
            split.addView(col, Ui.lp(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            split.addView(advPanel, Ui.lpMargin(a, 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1,
                    12, 4, 0, 0));
            col = split;
        } else {
            col.addView(advPanel, Ui.lpMargin(a, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 8, 0, 0));
        }

        col.setPadding(Ui.dp(a, 12f), Ui.dp(a, 4f), Ui.dp(a, 12f), Ui.dp(a, 16f));
        sv.addView(col, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the scroll view take all height left under the header.
        addView(sv, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        refresh();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is capped to a maximum width (wider when the advanced panel sits
        // beside the keypad) and the spare width becomes even margins on both sides.
        int total = View.MeasureSpec.getSize(widthMeasureSpec);
        // The cap is 640 dp, or 920 dp when the advanced panel is beside the keypad; with a
        // narrower screen the side padding clamps to 0.
        int width = (wide ? 280 : 0) + MAX_WIDTH_DP;
        int side = Math.max(0, (total - Ui.dpFixed(activity, width)) / 2);
        // setPadding requests a new layout, so it is called only when the padding differs, which
        // keeps repeated measure passes from looping.
        if (getPaddingLeft() != side || getPaddingRight() != side) setPadding(side, 0, side, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Builds the card for row r and registers its views in the arrays at index r; tapping anywhere
     * on the card selects that row.
     */
    private LinearLayout makeRow(final int r) {
        LinearLayout c = new LinearLayout(activity);
        c.setGravity(Gravity.CENTER_VERTICAL);
        c.setPadding(Ui.dp(activity, 10f), Ui.dp(activity, 8f), Ui.dp(activity, 12f), Ui.dp(activity, 8f));
        c.setClickable(true);
        c.setOnClickListener(v -> {
            model.select(r);
            changed(false);
        });
        card[r] = c;

        // number tag: a toggle on/off for rows 2 and 3
        final TextView t = Ui.text(activity, String.valueOf(r), 16f, Color.BLACK, true);
        t.setGravity(Gravity.CENTER);
        tag[r] = t;
        // Row 1's tag is only a label; the tags of rows 2 and 3 switch their row on or off through
        // the model.
        if (r > 1) {
            t.setContentDescription(activity.getString(R.string.row_switch, r));
            t.setClickable(true);
            t.setOnClickListener(v -> {
                if (r == 2) model.toggle2();
                else model.toggle3();
                changed(false);
            });
        }
        c.addView(t, new LinearLayout.LayoutParams(Ui.dp(activity, 38f), Ui.dp(activity, 38f)));

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(VERTICAL);
        TextView e = Ui.text(activity, "", 24f, Ui.TEXT, false);
        e.setSingleLine(true);
        e.setEllipsize(TextUtils.TruncateAt.START);
        e.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // The text is refitted only when the field's width changes, because fit depends on the
        // width alone; refresh handles text changes.
        e.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft) fit((TextView) view);
        });
        expr[r] = e;
        content.addView(e, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Ui.dp(activity, 36f)));

        // row 3's automatic line: row 1, sign chip, row 2
        if (r == 3) {
            autoLine.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            autoLine.addView(Ui.text(activity, activity.getString(R.string.row_n, 1), 16f, Ui.DIM, false));
            autoLine.addView(signChip, Ui.lpMargin(activity, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0, 10, 0, 10, 0));
            autoLine.addView(Ui.text(activity, activity.getString(R.string.row_n, 2), 16f, Ui.DIM, false));
            content.addView(autoLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Ui.dp(activity, 36f)));
        }

        TextView res = Ui.text(activity, "", 20f, Ui.ACCENT, true);
        res.setSingleLine(true);
        res.setEllipsize(TextUtils.TruncateAt.START);
        res.setGravity(Gravity.END);
        // Tapping a result copies that row's result.
        res.setOnClickListener(v -> copyResult(r));
        result[r] = res;
        content.addView(res, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        c.addView(content, Ui.lpMargin(activity, 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1,
                10, 0, 0, 0));
        return c;
    }

    /**
     * Lays MAIN out five keys per line (25 keys, five lines); the table length must stay a
     * multiple of five or the inner loop reads past its end.
     */
    private View keypad() {
        LinearLayout pad = new LinearLayout(activity);
        pad.setOrientation(VERTICAL);
        char dec = Store.decimal(activity);
        for (int i = 0; i < MAIN.length; i += 5) {
            LinearLayout line = new LinearLayout(activity);
            for (int j = i; j < i + 5; j++) {
                final String code = MAIN[j][0];
                // The decimal key keeps the code "." for the model but is labelled with the
                // decimal character from the settings.
                String label = code.equals(".") ? String.valueOf(dec) : MAIN[j][1];
                final String style = MAIN[j][2];
                final int color = keyColor(style);
                TextView k = Ui.text(activity, label, style.equals("d") ? 24f : 22f,
                        style.equals("e") ? Color.BLACK : Ui.TEXT, true);
                k.setGravity(Gravity.CENTER);
                Ui.pressable(k, color, 12f, activity);
                k.setOnClickListener(v -> press(code, v));
                // A long press on backspace clears through the model and saves, like the Clear
                // action chip.
                if (code.equals("BS")) k.setOnLongClickListener(v -> {
                    model.press("C");
                    changed(true);
                    return true;
                });
                if (code.equals(".")) pointKey = k;
                line.addView(k, Ui.lpMargin(activity, 0, LinearLayout.LayoutParams.MATCH_PARENT,
                        1, 3, 3, 3, 3));
            }
            pad.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Ui.dp(activity, 56f)));
        }
        return pad;
    }

    /**
     * Maps a MAIN style letter to a key colour; an empty or unknown style gets the function
     * colour.
     */
    private static int keyColor(String style) {
        switch (style) {
            case "d":
                return Ui.K_DIGIT;
            case "o":
                return Ui.K_OP;
            case "c":
                return Ui.K_CLEAR;
            case "b":
                return Ui.K_BACK;
            case "e":
                return Ui.ACCENT;
            default:
                return Ui.K_FUNC;
        }
    }

    /**
     * Lays ADV out five keys per line; 35 keys give seven lines, and the length must stay a
     * multiple of five.
     */
    private LinearLayout advanced() {
        LinearLayout p = new LinearLayout(activity);
        p.setOrientation(VERTICAL);
        for (int i = 0; i < ADV.length; i += 5) {
            LinearLayout line = new LinearLayout(activity);
            for (int j = i; j < i + 5; j++) {
                final String code = ADV[j][0];
                TextView k = Ui.text(activity, ADV[j][1], 15f, Ui.TEXT, true);
                k.setGravity(Gravity.CENTER);
                k.setSingleLine(true);
                // Only the memory keys MC, MR, M+ and M- match, since startsWith is
                // case-sensitive; min(, max( and mod( keep the function colour.
                Ui.pressable(k, code.startsWith("M") ? Ui.K_OP : Ui.K_FUNC, 10f, activity);
                k.setOnClickListener(v -> press(code, v));
                line.addView(k, Ui.lpMargin(activity, 0, LinearLayout.LayoutParams.MATCH_PARENT,
                        1, 3, 3, 3, 3));
            }
            p.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Ui.dp(activity, 46f)));
        }
        return p;
    }

    /** A key press: optional haptic feedback, then into the model, saved on =. */
    void press(String code, View from) {
        // A null view skips the haptic feedback.
        if (from != null && Store.keyFeedback(activity)) from.performHapticFeedback(
                HapticFeedbackConstants.KEYBOARD_TAP);
        model.press(code);
        changed(code.equals("="));
    }

    /** The screen-side tail of every model mutation: inform, show, optionally persist. */
    private void changed(boolean save) {
        if (!model.note.isEmpty()) {
            Toast.makeText(activity, model.note, Toast.LENGTH_SHORT).show();
            model.note = "";
        }
        refresh();
        if (save) Store.save(activity, model);
    }

    private void copyResult(int r) {
        // An empty result string means nothing to copy, so only a toast is shown.
        if (model.res[r].isEmpty()) {
            Toast.makeText(activity, R.string.toast_no_result,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Formatted with false as the last argument, where refresh passes the grouping setting
        // instead.
        String text = Fmt.result(model.res[r], Store.decimal(activity), false);
        copy(activity, text);
        Toast.makeText(activity, activity.getString(R.string.toast_copied, text),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Static so other classes can copy text with any Context; a missing clipboard service silently
     * does nothing.
     */
    static void copy(Context c, String text) {
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("calculator", text));
    }

    private void paste() {
        String clip = null;
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first clip item is used, coerced to text.
        if (cm != null && cm.hasPrimaryClip() && cm.getPrimaryClip().getItemCount() > 0) {
            CharSequence cs = cm.getPrimaryClip().getItemAt(0).coerceToText(activity);
            clip = cs == null ? null : cs.toString();
        }
        // A missing clip or text the model refuses both set the same note, which changed then
        // shows.
        if (clip == null || !model.insertText(clip))
            model.note = activity.getString(R.string.toast_nothing_paste);
        changed(false);
    }

    /**
     * Shrink a line until it fits the field's visible width, so long expressions
     * get smaller instead of running off-screen.
     */
    private void fit(TextView tv) {
        int avail = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        float density = activity.getResources().getDisplayMetrics().density;
        float max = Ui.k * 24f * density;
        float min = Ui.k * 13f * density;
        // Zero or less means the view has not been laid out yet, so the largest size is used until
        // the layout listener calls again.
        if (avail <= 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, max);
            return;
        }
        // A copy of the paint, so measuring does not change the size the view draws with.
        TextPaint p = new TextPaint(tv.getPaint());
        float size = max;
        CharSequence s = tv.getText();
        while (size > min) {
            p.setTextSize(size);
            if (p.measureText(s, 0, s.length()) <= avail) break;
            size -= density;
        }
        // Only set the size when it actually changed; this runs from a layout listener.
        if (Math.abs(tv.getTextSize() - size) > 0.5f) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** Everything visible, derived from the model. */
    void refresh() {
        char dec = Store.decimal(activity);
        boolean grp = Store.group(activity);
        int cur = model.row();

        for (int r = 1; r <= 3; r++) {
            boolean on = model.enabled(r);
            // The selected row gets an outline in its row colour; the others get a plain rounded
            // card.
            card[r].setBackground(r == cur ? Ui.outlined(Ui.CARD, Ui.ROW[r], 14f, activity)
                    : Ui.round(Ui.CARD, 14f, activity));
            // row tags: filled = on, outlined = off
            if (r > 1) {
                tag[r].setBackground(on ? Ui.circle(Ui.ROW[r], 0, activity)
                        : Ui.circle(0, Ui.ROW[r], activity));
                tag[r].setTextColor(on ? Color.BLACK : Ui.ROW[r]);
            } else {
                tag[r].setBackground(Ui.circle(Ui.ROW[r], 0, activity));
            }
            // Row 3 is automatic while on3 is false: its expression is hidden and the line "row 1,
            // sign, row 2" is shown instead.
            boolean auto = r == 3 && !model.on3;
            expr[r].setVisibility(auto ? GONE : VISIBLE);
            if (r == 3) autoLine.setVisibility(auto ? VISIBLE : GONE);
            if (!auto) {
                // A switched-off row shows its "off" text dimmed in place of the expression.
                if (!on) {
                    expr[r].setTextColor(Ui.DIM);
                    expr[r].setText(activity.getString(R.string.row_off, r));
                } else {
                    String s = Fmt.expression(model.expr[r], dec);
                    SpannableStringBuilder b = new SpannableStringBuilder(s);
                    // The selected row gets a bar glyph in its row colour appended as a cursor; an
                    // empty row that is not selected shows a dimmed 0 instead.
                    if (r == cur) {
                        int n = b.length();
                        b.append('\u258F');
                        b.setSpan(new ForegroundColorSpan(Ui.ROW[r]), n, b.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (s.isEmpty()) b.append('0');
                    expr[r].setTextColor(s.isEmpty() && r != cur ? Ui.DIM : Ui.TEXT);
                    expr[r].setText(b);
                }
                // Refitted here because the layout listener only fires on width changes, not on
                // new text.
                fit(expr[r]);
            }
            // An error takes precedence over a result; with neither, the line gets a single space
            // rather than empty text.
            if (!model.err[r].isEmpty()) {
                result[r].setTextColor(Ui.ERR);
                result[r].setText(model.err[r]);
            } else if (!model.res[r].isEmpty()) {
                result[r].setTextColor(Ui.ACCENT);
                result[r].setText("= " + Fmt.result(model.res[r], dec, grp));
            } else result[r].setText(" ");
        }

        char sym = model.op3;
        // Any op3 character other than *, / or - is shown as +.
        signChip.setText(sym == '*' ? "×" : sym == '/' ? "÷" : sym == '-' ? "−" : "+");
        if (pointKey != null) pointKey.setText(String.valueOf(dec));

        // The old background is cleared before Ui.pressable applies the colour for the current
        // advanced state.
        advChip.setBackground(null);
        Ui.pressable(advChip, model.advanced ? Ui.ACCENT : Ui.BTN, 20f, activity);
        advChip.setTextColor(model.advanced ? Color.BLACK : Ui.TEXT);
        advPanel.setVisibility(wide || model.advanced ? VISIBLE : GONE);
        angleChip.setText(model.degrees ? "DEG" : "RAD");
        memChip.setVisibility(model.hasMem ? VISIBLE : GONE);
        // The memory value goes through Expr.canon before being formatted like a row result.
        if (model.hasMem) memChip.setText("M = " + Fmt.result(Expr.canon(model.mem), dec, grp));

        // The strip is rebuilt on each refresh because the copy chip captures the current row and
        // the "from" chips depend on the selected and enabled rows.
        actions.removeAllViews();
        actions.addView(Ui.chip(activity, activity.getString(R.string.act_clear), false, v -> {
            model.press("C");
            changed(true);
        }), Ui.lpMargin(activity, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 6, 0));
        actions.addView(Ui.chip(activity, activity.getString(R.string.act_copy), false,
                v -> copyResult(cur)), Ui.lpMargin(activity, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 6, 0));
        actions.addView(Ui.chip(activity, activity.getString(R.string.act_paste), false,
                        v -> paste()),
                Ui.lpMargin(activity, LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 6, 0));
        // Only rows 1 and 2 can be inserted, and never into themselves. With row 3 selected and
        // rows 1 and 2 on, both chips appear; with row 2 selected, only row 1's chip appears, and
        // only if row 1 is enabled.
        for (int r = 1; r <= 2; r++) {
            final int from = r;
            if (from != cur && model.enabled(from))
                actions.addView(Ui.chip(activity, activity.getString(R.string.act_from, from),
                        false, v -> {
                            model.insertFrom(from);
                            changed(false);
                        }), Ui.lpMargin(activity, LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 6, 0));
        }
    }

    /**
     * Gives other classes the model this screen displays and changes.
     */
    Model model() {
        return model;
    }
}
