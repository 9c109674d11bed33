/*
 * Saves and restores the calculator model and the app's settings in one private SharedPreferences
 * file. load() reads each key with a default, clamps bad values, rebuilds history and then
 * recomputes the model. save() writes back the same keys, encoding history as a JSON array of
 * four-element arrays. The settings getters and setters each touch one key, and each setter saves
 * on its own.
 */
package app.calculator;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import org.json.JSONArray;

/** Persistence: the three rows, selection, options, ans/mem and history (the last 200 items on load). */
final class Store {
    private Store() {}

    static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("calculator", Context.MODE_PRIVATE);
    }

    static Model load(Context c) {
        SharedPreferences sp = prefs(c);
        Model m = new Model();
        // Rows are numbered 1 to 3, so index 0 of expr is never read or written here; clean turns
        // a null string into "".
        for (int i = 1; i <= 3; i++) m.expr[i] = clean(sp.getString("expr" + i, ""));
        m.on2 = sp.getBoolean("on2", false);
        m.on3 = sp.getBoolean("on3", false);
        String op = sp.getString("op3", "+");
        // Any stored operator that is not a single one of + - * / falls back to '+', e.g. "x" or
        // "" both become '+'.
        m.op3 = op.length() == 1 && "+-*/".indexOf(op.charAt(0)) >= 0 ? op.charAt(0) : '+';
        m.sel = sp.getInt("sel", 1);
        m.degrees = sp.getBoolean("deg", false);
        m.advanced = sp.getBoolean("adv", false);
        m.hasAns = sp.getBoolean("hasAns", false);
        m.ans = num(sp.getString("ans", "0"));
        m.hasMem = sp.getBoolean("hasMem", false);
        m.mem = num(sp.getString("mem", "0"));
        try {
            JSONArray hs = new JSONArray(sp.getString("hist", "[]"));
            // Starts late enough to keep only the newest MAX_HISTORY entries; with 5 entries over
            // the cap, indices 0 to 4 are skipped.
            for (int i = Math.max(0, hs.length() - Model.MAX_HISTORY); i < hs.length(); i++) {
                JSONArray a = hs.getJSONArray(i);
                m.history.add(new Model.Item(a.getLong(0), a.getInt(1), clean(a.getString(2)), clean(a.getString(3))));
            }
        } catch (Exception ignore) {}
        // Run after all fields are restored so derived state reflects the loaded rows and angle
        // unit.
        m.recompute();
        return m;
    }

    static void save(Context c, Model m) {
        JSONArray hs = new JSONArray();
        for (Model.Item it : m.history)
            hs.put(new JSONArray().put(it.time).put(it.row).put(it.expr).put(it.res));
        SharedPreferences.Editor e = prefs(c).edit();
        for (int i = 1; i <= 3; i++) e.putString("expr" + i, m.expr[i]);
        e.putBoolean("on2", m.on2).putBoolean("on3", m.on3).putString("op3", String.valueOf(m.op3))
                .putInt("sel", m.row()).putBoolean("deg", m.degrees).putBoolean("adv", m.advanced)
                .putBoolean("hasAns", m.hasAns).putString("ans", Expr.canon(m.ans))
                .putBoolean("hasMem", m.hasMem).putString("mem", Expr.canon(m.mem))
                .putString("hist", hs.toString()).apply();
    }

    private static String clean(String s) { return s == null ? "" : s; }

    /**
     * Returns 0 for null or unparsable text, matching the "0" default for ans and mem.
     */
    private static double num(String s) {
        try { return Double.parseDouble(s); } catch (Exception e) { return 0; }
    }

    // --- Settings ---
    static String decimalSetting(Context c) { return prefs(c).getString("decimal", "auto"); }

    static void setDecimalSetting(Context c, String v) { prefs(c).edit().putString("decimal", v).apply(); }

    /**
     * The stored choice and the default locale are handed to Fmt.decimal to get the actual
     * separator character.
     */
    static char decimal(Context c) { return Fmt.decimal(decimalSetting(c), Locale.getDefault()); }

    static boolean group(Context c) { return prefs(c).getBoolean("group", true); }

    static void setGroup(Context c, boolean on) { prefs(c).edit().putBoolean("group", on).apply(); }

    static boolean keyFeedback(Context c) { return prefs(c).getBoolean("feedback", true); }

    static void setKeyFeedback(Context c, boolean on) { prefs(c).edit().putBoolean("feedback", on).apply(); }

    static boolean keepOn(Context c) { return prefs(c).getBoolean("keepon", false); }

    static void setKeepOn(Context c, boolean on) { prefs(c).edit().putBoolean("keepon", on).apply(); }
}
