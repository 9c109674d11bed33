/*
 * Holds the shared color palette, a global scale factor k, and factories for padded, pressable
 * widgets. Sizes go through dp(), which applies k, or dpFixed(), which does not; the shape and
 * stroke helpers use dpFixed. Widget builders combine text(), a rounded fill from round() and a
 * ripple from pressable(), then attach the click listener. Because k is a mutable static, every
 * later call picks up its current value, while views already built keep their sizes.
 */
package app.calculator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Colors, shapes and small widget factories shared by every screen. */
final class Ui {
    private Ui() {}

    static final int BG = Color.parseColor("#0F1419");
    static final int CARD = Color.parseColor("#1B232C");
    static final int BTN = Color.parseColor("#2A3440");
    static final int TEXT = Color.parseColor("#E8EAED");
    static final int DIM = Color.parseColor("#9AA5B1");
    static final int ACCENT = Color.parseColor("#5AB0FF");
    static final int ERR = Color.parseColor("#FF7A7A");
    /** Row tint colors, indexed by row number; index 0 is unused. */
    static final int[] ROW = {0, Color.parseColor("#FFD54F"), Color.parseColor("#64B5F6"),
            Color.parseColor("#81C784")};
    static final int K_DIGIT = Color.parseColor("#33414F");
    static final int K_OP = Color.parseColor("#3B5877");
    static final int K_FUNC = Color.parseColor("#27323E");
    static final int K_CLEAR = Color.parseColor("#8A3B3B");
    static final int K_BACK = Color.parseColor("#8A5F25");

    /**
     * Multiplier applied by dp() and text(); widgets built before it changes keep their old sizes.
     */
    static float k = 1f;

    static int dp(Context c, float v) {
        // Scaled conversion: 10 dp with k = 1.2 at density 2 gives round(10 * 1.2 * 2) = 24 px.
        return Math.round(v * k * c.getResources().getDisplayMetrics().density);
    }

    /**
     * Same conversion without k, so corner radii, strokes and width caps stay the same when the UI
     * scale changes.
     */
    static int dpFixed(Context c, float v) { return Math.round(v * c.getResources().getDisplayMetrics().density); }

    static GradientDrawable round(int color, float radiusDp, Context c) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        g.setCornerRadius(dpFixed(c, radiusDp));
        return g;
    }

    static GradientDrawable outlined(int fill, int stroke, float radiusDp, Context c) {
        GradientDrawable g = round(fill, radiusDp, c);
        g.setStroke(dpFixed(c, 2), stroke);
        return g;
    }

    static GradientDrawable circle(int fill, int stroke, Context c) {
        GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.OVAL);
        g.setColor(fill);
        // A stroke value of 0 means no border, so a fully transparent stroke color cannot be
        // requested.
        if (stroke != 0) g.setStroke(dpFixed(c, 2), stroke);
        return g;
    }

    static View pressable(View v, int fill, float radiusDp, Context c) {
        // The ripple draws over a rounded fill of the given color; setClickable makes the view
        // take touches even if no listener is attached.
        v.setBackground(new RippleDrawable(
                ColorStateList.valueOf(Color.parseColor("#44FFFFFF")), round(fill, radiusDp, c), null));
        v.setClickable(true);
        return v;
    }

    static TextView text(Context c, CharSequence s, float sp, int color, boolean bold) {
        TextView t = new TextView(c);
        t.setText(s);
        // Text size in sp, scaled by k like dp().
        t.setTextSize(sp * k);
        t.setTextColor(color);
        if (bold) t.setTypeface(t.getTypeface(), Typeface.BOLD);
        return t;
    }

    static LinearLayout.LayoutParams lp(int w, int h, float weight) {
        return new LinearLayout.LayoutParams(w, h, weight);
    }

    static LinearLayout.LayoutParams lpMargin(Context c, int w, int h, float weight, int l, int t, int r, int b) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, h, weight);
        // Margins are given in dp and scaled through dp(), so they follow k.
        p.setMargins(dp(c, l), dp(c, t), dp(c, r), dp(c, b));
        return p;
    }

    static TextView button(Context c, CharSequence label, int fill, int textColor,
                           View.OnClickListener click) {
        TextView t = text(c, label, 15, textColor, true);
        t.setGravity(Gravity.CENTER);
        t.setPadding(dp(c, 14), dp(c, 12), dp(c, 14), dp(c, 12));
        t.setMinHeight(dp(c, 44));
        pressable(t, fill, 10, c);
        t.setOnClickListener(click);
        return t;
    }

    static ImageView icon(Context c, int res, int color) {
        ImageView v = new ImageView(c);
        v.setImageResource(res);
        v.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return v;
    }

    static LinearLayout iconButton(Context c, int res, int sizeDp, View.OnClickListener click) {
        LinearLayout l = new LinearLayout(c);
        l.setGravity(Gravity.CENTER);
        // Icon is tinted with TEXT via SRC_IN, which keeps its shape and replaces its colors.
        l.addView(icon(c, res, TEXT), new LinearLayout.LayoutParams(dp(c, sizeDp), dp(c, sizeDp)));
        pressable(l, Color.TRANSPARENT, 22, c);
        l.setOnClickListener(click);
        // Minimums keep the touch area at least 44 dp even when sizeDp is smaller.
        l.setMinimumWidth(dp(c, 44));
        l.setMinimumHeight(dp(c, 44));
        return l;
    }

    static TextView chip(Context c, CharSequence label, boolean selected, View.OnClickListener click) {
        // A selected chip gets bold black text on ACCENT; an unselected one gets normal TEXT on
        // BTN.
        TextView t = text(c, label, 14, selected ? Color.BLACK : TEXT, selected);
        t.setGravity(Gravity.CENTER);
        t.setSingleLine(true);
        t.setPadding(dp(c, 14), dp(c, 8), dp(c, 14), dp(c, 8));
        t.setMinHeight(dp(c, 40));
        pressable(t, selected ? ACCENT : BTN, 20, c);
        t.setOnClickListener(click);
        return t;
    }
}
