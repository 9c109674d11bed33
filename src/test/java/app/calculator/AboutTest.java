/*
 * Opens the about dialog through the settings icon and checks its text and its two payment
 * buttons. Cfg.setForTest sets the payment numbers for each test, and Robolectric's package
 * manager decides which payment apps count as installed. Screens clears those numbers after each
 * test.
 */
package app.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AboutTest extends Screens {

    /**
     * Registers only a bare PackageInfo for pkg, with no activity, so the app's lookup finds it
     * installed.
     */
    private void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(p);
    }

    @Test
    public void aboutShowsNameVersionAndTagline() {
        tap("ic_settings", "About");
        assertTrue(shows("🧮"));
        assertTrue(shows("Calculator"));
        assertTrue(shows("Version 1.0"));
        assertTrue(shows("Three rows, one answer."));
        // With no Swish number set, the Swish button is left out.
        assertFalse(shows("Swish"));
        tap("Close");
        assertFalse(shows("🧮"));
    }

    @Test
    public void swishOpensWithNumberAndMessageWhenInstalled() {
        // The second argument is the Swish number, given in local form with a space and a dash.
        Cfg.setForTest(null, "070-123 45 67", null, null, null);
        tap("ic_settings", "About", "Swish");
        assertEquals("Swish is not installed", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        install(Pay.SWISH_PKG);
        tap("Swish");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Pay.SWISH_PKG, open.getPackage());
        // 070-123 45 67 becomes 46701234567: separators are removed, the leading 0 is dropped and
        // 46 is put in front, and the app name follows as the message.
        assertTrue(open.getDataString().contains("sw=46701234567&msg=Calculator"));
        // Only the first tap, made before the app was installed, raised a toast, because a
        // successful open returns 0 and stays silent.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void vippsCopiesNumberAndLaunchesTheApp() {
        Cfg.setForTest(null, null, "+46 70 123 45 67", null, null);
        // Gives MobilePay a MAIN/LAUNCHER activity so that a launch intent for that package
        // resolves to main.
        ComponentName main = new ComponentName("dk.danskebank.mobilepay", "dk.danskebank.mobilepay.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, f);
        tap("ic_settings", "About", "Vipps / MobilePay");
        // The number is copied with its spaces removed, because the app is only launched and is
        // not passed the number.
        assertEquals("+46701234567", clip());
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void invalidNumberShowsNoButton() {
        // Five digits are refused for both apps, so availability depends on the number's form and
        // not only on whether one is set.
        Cfg.setForTest(null, "12345", "12345", null, null);
        tap("ic_settings", "About");
        assertFalse(shows("Swish"));
        assertFalse(shows("Vipps / MobilePay"));
    }
}
