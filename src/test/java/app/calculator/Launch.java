package app.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric, standing in for Android, starts MainActivity. Each item of
 * -Dtaps=a,b,c taps the visible view showing that text (an icon by its image's name, such as
 * ic_history); then every visible text is printed from top to bottom. Not part of the test run:
 * mvn -q test -Dtest=Launch -Dtaps=7,+,8,=
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            int toasts = ShadowToast.shownToastCount();
            if (!tap(a, tap)) System.out.println("Nothing shows \"" + tap + "\"");
            if (ShadowToast.shownToastCount() > toasts) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        StringBuilder screen = new StringBuilder();
        int lastY = Integer.MIN_VALUE;
        for (View v : shown(a)) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            screen.append(Math.abs(at[1] - lastY) > 8 ? "\n" : "   ").append(label(v));
            lastY = at[1];
        }
        System.out.println(screen.toString().trim());
    }

    /** Taps the last shown view with this label, as a user would; false when none shows it. */
    static boolean tap(MainActivity a, String label) {
        View target = null;
        for (View v : shown(a)) if (label.equals(label(v))) target = v;
        if (target == null) return false;
        click(target);
        return true;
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
        shadowOf(Looper.getMainLooper()).idle();
    }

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
