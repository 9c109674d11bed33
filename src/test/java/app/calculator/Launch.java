package app.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric, standing in for Android, starts MainActivity. Each item of
 * -Dtaps=a,b,c taps the visible view showing that text (an icon by its image's name, such as
 * ic_history; TEXT#N the N-th with that text), restart leaves the app and starts it again, and
 * rotate turns the phone's screen; then every visible text is printed from top to bottom. Not part
 * of the test run: mvn -q test -Dtest=Launch -Dtaps=7,+,8,=
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class Launch {

    @Test
    public void launch() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            int toasts = ShadowToast.shownToastCount();
            if (tap.equals("restart")) app = restart(app);
            else if (tap.equals("rotate")) rotate(app);
            else if (!tap(app.get(), tap)) System.out.println("Nothing shows \"" + tap + "\"");
            if (ShadowToast.shownToastCount() > toasts) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        StringBuilder screen = new StringBuilder();
        int lastY = Integer.MIN_VALUE;
        for (View v : shown(app.get())) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            screen.append(Math.abs(at[1] - lastY) > 8 ? "\n" : "   ").append(label(v));
            lastY = at[1];
        }
        System.out.println(screen.toString().trim());
    }

    /** Taps the shown view that the item names, as a user would; false when none shows it. */
    static boolean tap(MainActivity a, String item) {
        View target = find(a, item);
        if (target != null) click(target);
        return target != null;
    }

    /** TEXT#N: the N-th shown view with that text, from 1, in the printed order; TEXT: the last. */
    static View find(MainActivity a, String item) {
        Matcher m = Pattern.compile("(.+)#(\\d+)").matcher(item);
        String label = m.matches() ? m.group(1) : item;
        List<View> found = new ArrayList<>();
        for (View v : shown(a)) if (label.equals(label(v))) found.add(v);
        int n = m.matches() ? Integer.parseInt(m.group(2)) : found.size();
        return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
    }

    /** The app is left and closed as Android does it, and starts again in the same install. */
    static ActivityController<MainActivity> restart(ActivityController<MainActivity> app) {
        app.pause().stop().destroy();
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss(); // closed with the app's window
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Turns the screen; the manifest's configChanges hands the change to MainActivity. */
    static void rotate(ActivityController<MainActivity> app) {
        boolean port = app.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        RuntimeEnvironment.setQualifiers(port ? "+land" : "+port");
        app.configurationChange();
        idle();
    }

    /** Clicks the view, or the card, button or list item that it stands in. */
    static void click(View target) {
        if (target.getParent() instanceof AdapterView) {
            // An item of a dialog's list, such as a history entry's choices.
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int at = list.getPositionForView(target);
            list.performItemClick(target, at, list.getItemIdAtPosition(at));
        } else {
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            target.performClick();
        }
        idle();
    }

    /** Runs what the main thread has queued, as Android does between taps. */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** The activity's views, then those of each open dialog, in tree order. */
    static List<View> shown(MainActivity a) {
        List<View> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        if (!v.isShown()) return;
        if (!label(v).trim().isEmpty()) out.add(v);
        if (!(v instanceof ViewGroup)) return;
        ViewGroup g = (ViewGroup) v;
        int first = 0;
        // In a FrameLayout a full-size pane covers the children before it (settings over calc).
        for (int i = 0; g instanceof FrameLayout && i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c.isShown() && c.getWidth() == g.getWidth() && c.getHeight() == g.getHeight()) first = i;
        }
        for (int i = first; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
    }

    static String label(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        int res = v instanceof ImageView ? shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() : 0;
        return res > 0 ? v.getResources().getResourceEntryName(res) : "";
    }
}
