/*
 * Checks that the model and open panes survive the activity being destroyed and rebuilt or its
 * configuration changing, and that back closes panes before leaving the app.
 */
package app.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import org.junit.Test;

public class LifecycleTest extends Screens {

    @Test
    public void stateSurvivesPauseAndANewActivity() {
        tap("Advanced", "RAD", "9", "M+", "=", "−", "2");
        tap("2#1");
        tap("4");
        tap("+#1");
        // restart destroys the old activity and builds a new one, so activity has to be read
        // again.
        controller = Launch.restart(controller);
        activity = controller.get();
        Model m = model();
        assertEquals("9-2", m.expr[1]);
        assertEquals("4", m.expr[2]);
        // on2 comes from tapping row 2, and degrees from RAD.
        assertTrue(m.on2 && m.degrees && m.advanced && m.hasMem && m.hasAns);
        assertEquals(2, m.row());
        // One tap on the first + cycled the operator from + to −.
        assertEquals('-', m.op3);
        assertEquals(9, m.ans, 0);
        assertEquals(9, m.mem, 0);
        assertEquals("9", m.history.get(0).res);
        // 9−2 = 7 in row 1, combined by − with row 2's 4, gives 3.
        assertTrue(shows("= 3"));
    }

    @Test
    public void configurationChangeKeepsModelAndPaneAndBackClosesPanes() {
        Model m = model();
        tap("8", "ic_history");
        Configuration c = new Configuration(activity.getResources().getConfiguration());
        c.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.screenWidthDp = 800;
        controller.configurationChange(c);
        // The same Model instance survives the configuration change.
        assertSame(m, model());
        assertTrue(shows("History"));
        activity.showSettings(true);
        // Back closes the top pane first (settings, then history) and only finishes the activity
        // when none is open.
        activity.onBackPressed();
        assertTrue(shows("History"));
        activity.onBackPressed();
        assertTrue(shows("= 8"));
        assertTrue(shows("√"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
