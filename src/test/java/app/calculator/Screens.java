/*
 * Base for the screen tests: before each test it starts MainActivity through Robolectric, and
 * after each it clears Cfg's test values so one test's payment numbers never reach the next. The
 * helpers tap and read through Launch, so they see the same views in the same order.
 */
package app.calculator;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts MainActivity as the app starts, and taps and reads its screen as Launch does. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() {
        // setup runs create, start and resume, as a real launch does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void reset() {
        Cfg.setForTest(null, null, null, null, null);
    }

    /**
     * Reads through the current activity, so tests that restart it must reassign activity first.
     */
    Model model() { return activity.model(); }

    void tap(String... labels) {
        // Fails on the first label that nothing shows, naming it.
        for (String l : labels) assertTrue("nothing shows " + l, Launch.tap(activity, l));
    }

    List<String> screen() {
        List<String> out = new ArrayList<>();
        for (View v : Launch.shown(activity)) out.add(Launch.label(v));
        return out;
    }

    /**
     * Only an exact, whole-label match counts.
     */
    boolean shows(String label) { return screen().contains(label); }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    static AlertDialog dialog() { return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog(); }

    String clip() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; callers use it only after a copy has set one.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
