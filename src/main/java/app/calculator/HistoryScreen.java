/*
 * Builds the history pane: a header row (back, title, clear) over a scrolling column of cards, one
 * per entry in the shared model's history list, with the last list item shown first. refresh()
 * rebuilds the whole column from the model and is called at construction, after each delete or
 * clear, and by the activity when the pane opens. Tapping a card opens a dialog whose actions
 * change the model or copy text. Every choice then calls back into the activity so the calculator
 * pane redraws from the same model.
 */
package app.calculator;

import android.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

/**
 * History as its own column screen: row label, the entry, the result right
 * under it. Tapping a row offers to reuse the result or the expression.
 */
final class HistoryScreen extends LinearLayout {
    private final MainActivity activity;
    private final Model model;
    /**
     * Card container inside the ScrollView; refresh empties and refills it, while the header is
     * built once.
     */
    private final LinearLayout col;

    HistoryScreen(MainActivity activity, Model model) {
        super(activity);
        this.activity = activity;
        this.model = model;
        setOrientation(VERTICAL);
        setBackgroundColor(Ui.BG);

        LinearLayout head = new LinearLayout(activity);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.setPadding(Ui.dp(activity, 4), Ui.dp(activity, 8), Ui.dp(activity, 12), 0);
        head.addView(Ui.iconButton(activity, R.drawable.ic_back_arrow, 24, v -> activity.onBackPressed()),
            Ui.lp(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
        head.addView(Ui.text(activity, activity.getString(R.string.hist_title), 22, Ui.TEXT, true),
            Ui.lp(0, LayoutParams.WRAP_CONTENT, 1));
        head.addView(Ui.chip(activity, activity.getString(R.string.hist_clear), false, v -> askClear()),
            Ui.lp(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView sv = new ScrollView(activity);
        col = new LinearLayout(activity);
        col.setOrientation(VERTICAL);
        col.setPadding(Ui.dp(activity, 12), Ui.dp(activity, 8), Ui.dp(activity, 12), Ui.dp(activity, 24));
        sv.addView(col);
        addView(sv, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // Fills the column at once so the pane is not blank before the activity first asks for a
        // refresh.
        refresh();
    }

    /** Cap the content to a readable column width on wide screens. */
    @Override
    protected void onMeasure(int w, int h) {
        // Side padding that centres a 640 dp column: a 1000 px width with 640 px for 640 dp gives
        // (1000 - 640) / 2 = 180 px per side, and narrower screens clamp to 0.
        int side = Math.max(0, (MeasureSpec.getSize(w) - Ui.dpFixed(activity, 640)) / 2);
        // setPadding requests a layout, so it is only called when the value actually changes, not
        // on every measure pass.
        if (getPaddingLeft() != side || getPaddingRight() != side) setPadding(side, 0, side, 0);
        super.onMeasure(w, h);
    }

    void refresh() {
        // Old cards are dropped first so repeated refreshes never stack duplicates.
        col.removeAllViews();
        if (model.history.isEmpty()) {
            TextView t = Ui.text(activity, activity.getString(R.string.hist_empty), 14, Ui.DIM, false);
            t.setPadding(Ui.dp(activity, 8), Ui.dp(activity, 16), Ui.dp(activity, 8), 0);
            col.addView(t);
            return;
        }
        // Separator and grouping are read once per refresh, so a settings change shows up at the
        // next refresh.
        char dec = Store.decimal(activity);
        boolean grp = Store.group(activity);
        // Walks from the last index down to 0, so the last item in the list is drawn at the top.
        for (int i = model.history.size() - 1; i >= 0; i--) {
            final Model.Item it = model.history.get(i);
            LinearLayout card = new LinearLayout(activity);
            card.setOrientation(VERTICAL);
            card.setPadding(Ui.dp(activity, 14), Ui.dp(activity, 10), Ui.dp(activity, 14), Ui.dp(activity, 10));
            Ui.pressable(card, Ui.CARD, 12, activity);
            // Each listener captures its own final item, so a tap acts on that card's entry.
            card.setOnClickListener(v -> choose(it));

            String when = DateFormat.format("d MMM  HH:mm", new Date(it.time)).toString();
            TextView top = Ui.text(activity,
                activity.getString(R.string.row_n, it.row) + "  \u00B7  " + when, 12, Ui.ROW[it.row], false);
            card.addView(top);
            TextView ex = Ui.text(activity, Fmt.expression(it.expr, dec), 17, Ui.DIM, false);
            ex.setGravity(Gravity.END);
            card.addView(ex, Ui.lpMargin(activity, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                0, 0, 2, 0, 0));
            TextView rs = Ui.text(activity, "= " + Fmt.result(it.res, dec, grp), 22, Ui.ACCENT, true);
            rs.setGravity(Gravity.END);
            card.addView(rs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            col.addView(card, Ui.lpMargin(activity, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0, 8));
        }
    }

    /**
     * The separator is read when the dialog opens and used for both copy actions.
     */
    private void choose(Model.Item it) {
        char dec = Store.decimal(activity);
        CharSequence[] items = {
            activity.getString(R.string.hist_use_result),
            activity.getString(R.string.hist_use_expr),
            activity.getString(R.string.hist_copy_result),
            activity.getString(R.string.hist_copy_expr),
            activity.getString(R.string.hist_delete)
        };
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
            .setItems(items, (dlg, which) -> {
                switch (which) {
                    case 0: // reuse result as new entry
                        // The pane closes only when insertText reports success; otherwise the
                        // history stays on screen.
                        if (model.insertText(it.res)) activity.showHistory(false);
                        break;
                    case 1: // reread expression and continue editing
                        model.setExpression(it.expr);
                        activity.showHistory(false);
                        break;
                    case 2:
                        // Copied results are never grouped, unlike the card display, which follows
                        // the grouping setting.
                        CalcScreen.copy(activity, Fmt.result(it.res, dec, false));
                        Toast.makeText(activity, activity.getString(
                            R.string.toast_copied, Fmt.result(it.res, dec, false)), Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        CalcScreen.copy(activity, Fmt.expression(it.expr, dec));
                        Toast.makeText(activity, activity.getString(
                            R.string.toast_copied, Fmt.expression(it.expr, dec)), Toast.LENGTH_SHORT).show();
                        break;
                    // Index 4, the delete entry, removes the item, saves the model and redraws the
                    // list at once.
                    default:
                        model.history.remove(it);
                        Store.save(activity, model);
                        refresh();
                        break;
                }
                // Runs after every choice, including the copies, so the calculator pane reflects
                // any model change.
                activity.calcChanged();
            })
            .setNegativeButton(R.string.cancel, null)
            .show();
    }

    private void askClear() {
        // With an empty history nothing happens, so no dialog asks to clear zero entries.
        if (model.history.isEmpty()) return;
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
            .setMessage(activity.getString(R.string.hist_clear_ask, model.history.size()))
            .setPositiveButton(R.string.hist_clear, (d, w) -> {
                model.history.clear();
                Store.save(activity, model);
                refresh();
            })
            .setNegativeButton(R.string.cancel, null)
            .show();
    }
}
