/*
 * Runs a local HTTP server as the update feed, points Cfg at it and taps the Settings update item
 * to read the result. The result comes from the dialog message or the item's label. The tests
 * cover a build with no feed, a newer version, the same version, an HTTP error, truncated JSON,
 * the automatic check and the package-replaced broadcast. hits counts feed requests, so a test can
 * show that an automatic check did not repeat.
 */
package app.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class UpdateCheckTest extends Screens {
    private HttpServer server;
    /**
     * Counts requests across every server a single test starts.
     */
    private final AtomicInteger hits = new AtomicInteger();

    /** Serves the feed from this machine and points Cfg at it. */
    private void serve(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port; the URL below reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", x -> {
            hits.incrementAndGet();
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(status, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        Cfg.setForTest("http://127.0.0.1:" + server.getAddress().getPort() + "/feed", null, null, null, null);
    }

    @After
    public void stop() {
        // serve overwrites the field, so tests stop earlier servers themselves before starting
        // another.
        if (server != null) server.stop(0);
    }

    /** Taps the Settings button and waits for the dialog that the check shows. */
    private String check() throws Exception {
        if (!shows("Settings")) tap("ic_settings");
        // The loop waits until a different dialog than this one appears. It polls up to 200 times
        // at 25 ms (about 5 s) and calls Launch.idle each round.
        AlertDialog before = dialog();
        // The Settings item's text is the check label followed by " · Version 1.0".
        tap(UpdateCheck.label(activity) + " · Version 1.0");
        for (int i = 0; i < 200 && dialog() == before; i++) {
            Thread.sleep(25);
            Launch.idle();
        }
        return Launch.label(dialog().findViewById(android.R.id.message));
    }

    @Test
    public void statusTellsWhatTheFeedSays() throws Exception {
        // Before serve runs, Cfg has no feed URL, so the check reports that it is not set up.
        assertEquals("Update checks are not set up in this build.", check());
        serve(200, "{\"versionCode\": 7, \"versionName\": \"1.4\", \"url\": \"https://example.com/dl\"}");
        assertEquals("Version 1.4 is available", check());
        tap("Download");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/dl", open.getDataString());
        tap("ic_back_arrow", "ic_settings");
        // After going back and reopening Settings, the item still names the version found.
        assertTrue(shows("Update available: 1.4 · Version 1.0"));
    }

    @Test
    public void statusSaysLatestOrCouldNotCheck() throws Exception {
        serve(200, "{\"versionCode\": 1, \"versionName\": \"1.0\"}");
        assertEquals("You have the latest version (1.0)", check());
        server.stop(0);
        serve(404, "");
        assertEquals("Could not check for updates", check());
        server.stop(0);
        serve(200, "{\"versionCode\": ");
        assertEquals("Could not check for updates", check());
        // After a failed check the label is back to plain "Check for updates".
        assertEquals("Check for updates", UpdateCheck.label(activity));
    }

    private void awaitAuto() throws Exception {
        serve(200, "{\"versionCode\": 3, \"versionName\": \"2.0\"}");
        // Cycling the activity through pause, stop and start triggers the automatic check. The
        // label is then polled for up to about 5 s.
        controller.pause().stop().start();
        for (int i = 0; i < 200 && !UpdateCheck.label(activity).equals("Update available: 2.0"); i++) Thread.sleep(25);
        assertEquals("Update available: 2.0", UpdateCheck.label(activity));
    }

    @Test
    public void autoChecksQuietlyOnceADay() throws Exception {
        awaitAuto();
        assertEquals(1, hits.get());
        // A second stop and start in the same test makes no new request and shows no dialog.
        controller.stop().start();
        Thread.sleep(200);
        assertEquals(1, hits.get());
        assertNull(dialog());
    }

    @Test
    public void afterReplacedNotifiesAndForgets() throws Exception {
        awaitAuto();
        // The broadcast is restricted to this app's package. Afterward a notification names the
        // installed version and the stored update label is cleared.
        activity.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(activity.getPackageName()));
        Launch.idle();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Updated to version 1.0",
                shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
        assertEquals("Check for updates", UpdateCheck.label(activity));
    }
}
