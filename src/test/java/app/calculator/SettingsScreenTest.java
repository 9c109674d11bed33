package app.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.HapticFeedbackConstants;
import android.view.WindowManager;

import org.junit.Test;

public class SettingsScreenTest extends Screens {

    private boolean keptOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Opens Settings, taps the n-th chip with this label and goes back to the calculator. */
    private void choose(String label, int n) {
        tap("ic_settings");
        tapNth(label, n);
        tap("ic_back_arrow");
    }

    @Test
    public void choicesChangeHowTheCalculatorWorks() {
        tap("1", "2", "3", "4", ".", "5");
        assertTrue(shows("= 1,234.5"));
        choose("Comma", 0);
        assertTrue(shows("= 1\u00A0234,5"));
        choose("Off", 0);
        assertTrue(shows("= 1234,5"));

        tap("C", "Advanced", "cos", "1", "8", "0");
        assertTrue(shows("= −0,598460069058"));
        choose("DEG", 0);
        assertTrue(shows("= −1"));

        choose("Off", 1);
        tap("7");
        assertEquals(-1, shadowOf(nth("7", 0)).lastHapticFeedbackPerformed());
        choose("On", 1);
        tap("7");
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(nth("7", 0)).lastHapticFeedbackPerformed());

        tap("ic_settings");
        tapNth("On", 2);
        assertTrue(keptOn());
        tapNth("Off", 2);
        assertFalse(keptOn());
    }

    @Test
    public void helpAndTermsOpen() {
        tap("ic_settings", "Help");
        assertTrue(shows(activity.getString(R.string.help_text)));
        tap("Close", "Terms");
        assertTrue(shows("Terms of use"));
        String text = License.text(activity);
        assertTrue(shows(text));
        assertTrue(text.contains("calculator@example.com"));
        assertFalse(text.contains("{CONTACT}"));
    }
}
