/*
 * Drives the Settings screen by taps and checks what each choice changes on the calculator: number
 * separators, angle unit, key haptics and keeping the screen on. It also checks that Help and
 * Terms show their text. The tests use the tap and shows helpers and the shared activity from
 * Screens.
 */
package app.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.HapticFeedbackConstants;
import android.view.WindowManager;

import org.junit.Test;

public class SettingsScreenTest extends Screens {

    /**
     * True only while the window's layout flags have the FLAG_KEEP_SCREEN_ON bit set.
     */
    private boolean keptOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Opens Settings, taps the chip that the item names (TEXT#N as in Launch) and goes back. */
    private void choose(String item) {
        tap("ic_settings", item, "ic_back_arrow");
    }

    @Test
    public void choicesChangeHowTheCalculatorWorks() {
        tap("1", "2", "3", "4", ".", "5");
        assertTrue(shows("= 1,234.5"));
        choose("Comma");
        // Comma makes the decimal mark a comma and groups thousands with a no-break space
        // (U+00A0), so 1,234.5 becomes 1 234,5.
        assertTrue(shows("= 1\u00A0234,5"));
        choose("Off#1");
        assertTrue(shows("= 1234,5"));

        // cos 180 taken in radians gives about −0.598; after DEG the same input gives −1. The
        // comma decimal chosen earlier is still in effect.
        tap("C", "Advanced", "cos", "1", "8", "0");
        assertTrue(shows("= −0,598460069058"));
        choose("DEG");
        assertTrue(shows("= −1"));

        choose("Off#2");
        tap("7");
        // Robolectric's shadow reports -1 when the view has performed no haptic feedback, so Off#2
        // leaves the 7 key silent.
        assertEquals(-1, shadowOf(Launch.find(activity, "7#1")).lastHapticFeedbackPerformed());
        choose("On#2");
        tap("7");
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(Launch.find(activity, "7#1")).lastHapticFeedbackPerformed());

        // The keep-screen-on chips are checked while Settings is still open, without going back.
        tap("ic_settings");
        tap("On#3");
        assertTrue(keptOn());
        tap("Off#3");
        assertFalse(keptOn());
    }

    @Test
    public void helpAndTermsOpen() {
        tap("ic_settings", "Help");
        assertTrue(shows(activity.getString(R.string.help_text)));
        tap("Close", "Terms");
        assertTrue(shows("Terms of use"));
        // The whole license text must be on screen, with its contact placeholder already filled
        // in.
        String text = License.text(activity);
        assertTrue(shows(text));
        assertTrue(text.contains("calculator@example.com"));
        assertFalse(text.contains("{CONTACT}"));
    }
}
