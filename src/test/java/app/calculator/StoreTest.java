/*
 * Writes bad and oversized values straight into the preferences Store reads, then checks that
 * Store.load falls back. An unreadable operator gives '+', an unreadable answer gives 0, and of
 * 250 history entries only the newest 200 load. History that is not JSON loads as empty.
 */
package app.calculator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void malformedValuesFallBackAndOnlyTheNewest200Load() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        JSONArray hist = new JSONArray();
        // Each entry is [i, 1, "1+i", "i+1"], oldest first; keeping the newest 200 of 250 leaves i
        // = 50..249, so the first is "1+50".
        for (int i = 0; i < 250; i++) hist.put(new JSONArray().put(i).put(1).put("1+" + i).put("" + (i + 1)));
        SharedPreferences sp = Store.prefs(c);
        // commit writes synchronously, so the following load sees these values.
        sp.edit().putString("op3", "x").putString("ans", "abc").putString("hist", hist.toString()).commit();
        Model m = Store.load(c);
        assertEquals('+', m.op3);
        assertEquals(0, m.ans, 0);
        assertEquals(200, m.history.size());
        assertEquals("1+50", m.history.get(0).expr);
        sp.edit().putString("op3", "*/").putString("hist", "not json").commit();
        m = Store.load(c);
        assertEquals('+', m.op3);
        assertEquals(0, m.history.size());
    }
}
