/*
 * Makes two calculations, then checks that history lists the newest first and that each choice on
 * an entry acts on the right target.
 */
package app.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class HistoryScreenTest extends Screens {

    @Test
    public void historyListsNewestFirstAndActsOnEntries() {
        tap("ic_history");
        assertTrue(shows("No calculations yet"));
        tap("ic_back_arrow");
        // 2+3= gives 5, then ×4 continues from that result, so 5×4 = 20 is the second entry.
        tap("2", "+", "3", "=", "×", "4", "=", "C", "ic_history");
        List<String> s = screen();
        // The newer result, 20, comes first.
        assertTrue(s.indexOf("= 20") < s.indexOf("= 5"));
        assertTrue(s.contains("5×4"));
        // The row label sits two views above each result.
        assertTrue(s.get(s.indexOf("= 5") - 2).startsWith("Row 1  ·  "));

        String[] choices = {"Use result", "Use expression", "Copy result", "Copy expression", "Delete"};
        String[] done = new String[5];
        // Each pass reopens history if the last choice closed it, applies one choice to the 5
        // entry, and records expr[1], the clipboard or the history size.
        for (int which = 0; which < 5; which++) {
            if (!shows("History")) tap("ic_history");
            tap("= 5", choices[which]);
            done[which] = which < 2 ? model().expr[1] : which < 4 ? clip() : "" + model().history.size();
        }
        assertEquals("5", done[0]);
        assertEquals("2+3", done[1]);
        assertEquals("5", done[2]);
        assertEquals("2+3", done[3]);
        assertEquals("1", done[4]);
        assertEquals(1, Store.load(activity).history.size());
        assertFalse(shows("= 5"));

        // The first Clear does not empty the history yet; the second tap, which picks the last
        // view labelled Clear, does.
        tap("Clear");
        assertEquals(1, model().history.size());
        tap("Clear");
        assertTrue(shows("No calculations yet"));
        tap("ic_back_arrow");
        assertFalse(shows("History"));
    }
}
