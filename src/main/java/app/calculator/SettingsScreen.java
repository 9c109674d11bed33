/*
 * Builds the settings page as a vertical layout: a fixed header with a back button and title, and
 * below it a scrolling column that refresh() clears and refills from current values in Store and
 * the activity's model. Each option row is a set of chips. A tap writes the new value, tells the
 * activity where needed, then calls refresh() again so the highlighted chip moves. onMeasure caps
 * the content width by adding equal side padding on wide screens. helpDialog, heading, note and
 * gap are small builders that refresh() uses.
 */
package app.calculator;

import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

final class SettingsScreen extends LinearLayout {
    private final MainActivity activity;
    /**
     * Column inside the ScrollView; only this part is rebuilt on refresh, while the header row is
     * built once in the constructor.
     */
    private final LinearLayout col;

    SettingsScreen(MainActivity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        setBackgroundColor(Ui.BG);
        LinearLayout head = new LinearLayout(activity);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.setPadding(Ui.dp(activity, 4), Ui.dp(activity, 8), Ui.dp(activity, 8), 0);
        head.addView(Ui.iconButton(activity, R.drawable.ic_back_arrow, 24, v -> activity.onBackPressed()),
                Ui.lp(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
        head.addView(Ui.text(activity, activity.getString(R.string.settings), 22, Ui.TEXT, true),
                Ui.lp(0, LayoutParams.WRAP_CONTENT, 1));
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ScrollView sv = new ScrollView(activity);
        col = new LinearLayout(activity);
        col.setOrientation(VERTICAL);
        col.setPadding(Ui.dp(activity, 16), 0, Ui.dp(activity, 16), Ui.dp(activity, 24));
        sv.addView(col);
        // Height 0 with weight 1 lets the scroll view take all the height left below the header.
        addView(sv, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        refresh();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Side padding that centers a column at most 640 dp wide, using dpFixed so the cap ignores
        // Ui.k; e.g. width 1000 px at density 1 gives (1000 - 640) / 2 = 180 px per side, and any
        // width under 640 dp gives 0.
        int pad = Math.max(0, (MeasureSpec.getSize(widthSpec) - Ui.dpFixed(activity, 640)) / 2);
        // Padding is only set when it differs, since setPadding asks for another layout pass; top
        // and bottom are forced to 0.
        if (getPaddingLeft() != pad || getPaddingRight() != pad) {
            setPadding(pad, 0, pad, 0);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Callback for onOff rows: true when the On chip is tapped, false for Off.
     */
    private interface Choice { void chosen(boolean value); }

    /**
     * Removes every child first, so calling it again after a change rebuilds all rows without
     * duplicates and shows each chip's selection from freshly read values.
     */
    void refresh() {
        col.removeAllViews();
        col.addView(heading(R.string.set_decimal));
        col.addView(note(R.string.set_decimal_note));
        int[] names = {R.string.set_auto, R.string.set_point, R.string.set_comma};
        final String[] values = {"auto", "point", "comma"};
        LinearLayout dr = new LinearLayout(activity);
        // Three equal-weight chips; the outer edges get 0 dp margin and inner edges 3 dp, so
        // neighbours sit 6 dp apart and the row lines up with the column's padding.
        for (int i = 0; i < 3; i++) {
            final String v = values[i];
            // Selection is an exact string match against the stored setting, which defaults to
            // "auto", so the first chip is lit before anything has been saved.
            boolean on = Store.decimalSetting(activity).equals(v);
            dr.addView(Ui.chip(activity, activity.getString(names[i]), on, x -> {
                Store.setDecimalSetting(activity, v);
                // calcChanged runs before refresh so the calculator picks up the new separator;
                // refresh then only redraws this page.
                activity.calcChanged();
                refresh();
            }), Ui.lpMargin(activity, 0, LayoutParams.WRAP_CONTENT, 1, i == 0 ? 0 : 3, 0, i == 2 ? 0 : 3, 0));
        }
        col.addView(dr, gap(8));

        col.addView(heading(R.string.set_group));
        col.addView(note(R.string.set_group_note));
        col.addView(onOff(Store.group(activity), on -> {
            Store.setGroup(activity, on);
            activity.calcChanged();
            refresh();
        }), gap(8));

        col.addView(heading(R.string.set_angle));
        col.addView(note(R.string.set_angle_note));
        LinearLayout ar = new LinearLayout(activity);
        // The angle unit lives on the model rather than in Store; recompute re-evaluates the rows
        // under the new unit before the activity is told of the change.
        ar.addView(Ui.chip(activity, "RAD", !activity.model().degrees, v -> {
            activity.model().degrees = false;
            activity.model().recompute();
            activity.calcChanged();
            refresh();
        }), Ui.lpMargin(activity, 0, LayoutParams.WRAP_CONTENT, 1, 0, 0, 3, 0));
        ar.addView(Ui.chip(activity, "DEG", activity.model().degrees, v -> {
            activity.model().degrees = true;
            activity.model().recompute();
            activity.calcChanged();
            refresh();
        }), Ui.lpMargin(activity, 0, LayoutParams.WRAP_CONTENT, 1, 3, 0, 0, 0));
        col.addView(ar, gap(8));

        col.addView(heading(R.string.set_feedback));
        col.addView(note(R.string.set_feedback_note));
        col.addView(onOff(Store.keyFeedback(activity), on -> {
            // Only stored; unlike the other toggles nothing on the activity is notified here.
            Store.setKeyFeedback(activity, on);
            refresh();
        }), gap(8));

        col.addView(heading(R.string.set_keepon));
        col.addView(note(R.string.set_keepon_note));
        col.addView(onOff(Store.keepOn(activity), on -> {
            Store.setKeepOn(activity, on);
            // applyKeepOn is called right after saving so the new value takes effect on the
            // current window.
            activity.applyKeepOn();
            refresh();
        }), gap(8));

        col.addView(heading(R.string.set_update_title));
        col.addView(note(R.string.set_update_note));
        // Label joins UpdateCheck's label and version line with a middle dot; a tap hands off to
        // UpdateCheck.status.
        col.addView(Ui.button(activity, UpdateCheck.label(activity) + " · "
                + UpdateCheck.versionLine(activity), Ui.BTN, Ui.TEXT, v -> UpdateCheck.status(activity)), gap(8));

        col.addView(heading(R.string.help_title));
        LinearLayout hb = new LinearLayout(activity);
        hb.addView(Ui.button(activity, activity.getString(R.string.help), Ui.BTN, Ui.TEXT, v -> helpDialog()),
                Ui.lpMargin(activity, 0, LayoutParams.WRAP_CONTENT, 1, 0, 0, 4, 0));
        hb.addView(Ui.button(activity, activity.getString(R.string.terms), Ui.BTN, Ui.TEXT,
                v -> License.show(activity)), Ui.lpMargin(activity, 0, LayoutParams.WRAP_CONTENT, 1, 4, 0, 4, 0));
        hb.addView(Ui.button(activity, activity.getString(R.string.about), Ui.BTN, Ui.TEXT, v -> {
            String ver = "";
            // Version comes from the package manager; any exception is ignored and ver stays as
            // initialized.
            try { ver = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName; }
            catch (Exception ignore) {}
            About.show(activity, "🧮", activity.getString(R.string.app_name), ver,
                    activity.getString(R.string.about_tagline));
        }), Ui.lpMargin(activity, 0, LayoutParams.WRAP_CONTENT, 1, 4, 0, 0, 0));
        col.addView(hb, gap(8));
    }

    /**
     * Two equal chips, On and Off; exactly one is highlighted, chosen by the on argument, and each
     * tap forwards a fixed true or false to onChoice.
     */
    private LinearLayout onOff(boolean on, Choice onChoice) {
        LinearLayout r = new LinearLayout(activity);
        r.addView(Ui.chip(activity, activity.getString(R.string.on), on, v -> onChoice.chosen(true)),
                Ui.lpMargin(activity, 0, LayoutParams.WRAP_CONTENT, 1, 0, 0, 3, 0));
        r.addView(Ui.chip(activity, activity.getString(R.string.off), !on, v -> onChoice.chosen(false)),
                Ui.lpMargin(activity, 0, LayoutParams.WRAP_CONTENT, 1, 3, 0, 0, 0));
        return r;
    }

    private void helpDialog() {
        TextView body = Ui.text(activity, activity.getString(R.string.help_text), 14, Ui.TEXT, false);
        body.setPadding(Ui.dp(activity, 20), Ui.dp(activity, 12), Ui.dp(activity, 20), Ui.dp(activity, 12));
        body.setTextIsSelectable(true);
        // Wrapping the help text in a ScrollView lets long text scroll inside the dialog; the text
        // is selectable so it can be copied.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(body);
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.help)
                .setView(scroll)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    private TextView heading(int res) {
        TextView t = Ui.text(activity, activity.getString(res), 16, Ui.ACCENT, true);
        t.setPadding(0, Ui.dp(activity, 22), 0, Ui.dp(activity, 4));
        return t;
    }

    private TextView note(int res) {
        return Ui.text(activity, activity.getString(res), 13, Ui.DIM, false);
    }

    /**
     * Full-width params with only a top margin in dp, used to space each option row below its
     * note.
     */
    private LinearLayout.LayoutParams gap(int topDp) {
        return Ui.lpMargin(activity, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0, topDp, 0, 0);
    }
}
