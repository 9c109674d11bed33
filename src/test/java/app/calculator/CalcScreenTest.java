/*
 * Taps keys on the rendered calculator and checks the model's row expressions, memory, history,
 * row controls and the clipboard. A label such as "2#1" picks the first view with that text, while
 * a bare label picks the last one, which is the keypad key.
 */
package app.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;

public class CalcScreenTest extends Screens {

    @Test
    public void keypadAndAdvancedKeysEvaluate() {
        tap("7", "×", "6", "=");
        assertTrue(shows("= 42"));
        tap("C", "1", "2", "⌫");
        // expr[1] is row 1's expression, and backspace drops the 2 from 12.
        assertEquals("1", model().expr[1]);
        // A long press on backspace clears the whole entry.
        Launch.find(activity, "⌫#1").performLongClick();
        assertEquals("", model().expr[1]);
        // Tapping RAD switches to degrees, so sin(30) evaluates to 0.5.
        tap("Advanced", "RAD", "sin", "3", "0", ")", "=");
        assertTrue(shows("= 0.5"));
        tap("5", "x²", "=");
        assertTrue(shows("= 25"));
        tap("C", "π", "e", "τ", "ans", "10ˣ", "2");
        // Each constant after another gets an implicit *, and 10ˣ leaves "10^(" open for its
        // exponent.
        assertEquals("pi*e*tau*ans*10^(2", model().expr[1]);
        // ";" separates function arguments, so nCr(5;2) = 10.
        tap("C", "nCr", "5", ";", "2", ")", "=");
        assertTrue(shows("= 10"));
    }

    @Test
    public void memoryKeysAndChip() {
        tap("Advanced", "MR");
        assertEquals("Memory is empty", toast());
        // M+ stores 8 and M− then subtracts 3, so 8 − 3 = 5 shows on the memory chip.
        tap("8", "M+", "C", "3", "M−");
        assertTrue(shows("M = 5"));
        // MR and the chip each insert the memory value, joined by an implicit *.
        tap("C", "MR", "M = 5");
        assertEquals("5*5", model().expr[1]);
        tap("MC");
        assertFalse(shows("M = 5"));
    }

    @Test
    public void equalsKeepsAnsAddsHistoryMovesOnAndSaves() {
        // Selects row 2, so the sum typed next belongs to row 2; = then records it as a row-2
        // entry and moves the selection to row 1.
        tap("2#1");
        tap("1", "+", "2");
        assertTrue(shows("= 3"));
        // The live result appears before =, but history only gains the entry on =.
        assertTrue(model().history.isEmpty());
        tap("=");
        assertEquals(3, model().ans, 0);
        assertEquals(2, model().history.get(0).row);
        assertEquals(1, model().row());
        // Reloading through Store shows that = also saved the history.
        assertEquals("1+2", Store.load(activity).history.get(0).expr);
    }

    @Test
    public void rowsToggleSelectAndCombine() {
        tap("6");
        tap("2#1");
        assertEquals(2, model().row());
        tap("0");
        assertTrue(shows("= 6"));
        // Each tap on the first + cycles row 1's combining operator: + to −, − to × and × to ÷,
        // and with row 2 at 0 the ÷ step gives the division error.
        tap("+#1");
        tap("−#1");
        tap("×#1");
        assertEquals("÷", Launch.label(Launch.find(activity, "÷#1")));
        assertTrue(shows("Division by zero"));
        tap("3#1");
        assertEquals(3, model().row());
        assertFalse(shows("Row 1"));
        tap("3#1");
        assertTrue(shows("Row 1"));
        tap("1#1");
        assertEquals(1, model().row());
        tap("2#1");
        assertTrue(shows("Row 2 is off"));
    }

    @Test
    public void copyPasteAndFromRow() {
        tap("Copy");
        assertEquals("No result to copy", toast());
        tap("4", "×", "5", "Copy");
        assertEquals("20", clip());
        assertEquals("Copied 20", toast());
        tap("C", "1", "2", "3", "4");
        // Tapping the grouped result copies it without grouping, so 1,234 becomes 1234.
        tap("= 1,234");
        assertEquals("1234", clip());
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", "hello!"));
        // "hello!" holds no valid expression, so nothing is pasted.
        tap("Paste");
        assertEquals("Nothing to paste", toast());
        cm.setPrimaryClip(ClipData.newPlainText("", "2×3"));
        tap("Paste");
        // The pasted 2×3 is cleaned to 2*3 and joined to 1234 with an implicit *.
        assertEquals("1234*2*3", model().expr[1]);
        tap("2#1");
        tap("From row 1");
        // Row 1 now evaluates to 1234*2*3 = 7404, which From row 1 brings into row 2.
        assertEquals("7404", model().expr[2]);
    }
}
