package app.calculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Checks the update feed (Cfg.feed(), a JSON object with versionCode, versionName and url) for a
 * newer version, and tells of an installed update. A newer version found is remembered in the
 * app's preferences until the app is replaced.
 */
final class UpdateCheck {
    private UpdateCheck() {}

    /** The small icon of the after-update notification, set by its caller. */
    static int SMALL_ICON;

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static PackageInfo installed(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (Exception e) {
            return new PackageInfo();
        }
    }

    static String versionLine(Context c) { return "Version " + installed(c).versionName; }

    static String label(Context c) {
        SharedPreferences sp = Store.prefs(c);
        return sp.getInt("updateCode", 0) > installed(c).versionCode
                ? "Update available: " + sp.getString("updateName", "") : "Check for updates";
    }

    /** Fetches the feed; a version newer than the installed one is remembered and returned, else null. */
    private static JSONObject fetch(Context c) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(Cfg.feed()).openConnection();
        con.setConnectTimeout(5000);
        con.setReadTimeout(5000);
        try (InputStream in = con.getInputStream()) {
            JSONObject feed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            if (feed.getInt("versionCode") > installed(c).versionCode) {
                Store.prefs(c).edit().putInt("updateCode", feed.getInt("versionCode"))
                        .putString("updateName", feed.getString("versionName")).apply();
                return feed;
            }
            return null;
        } finally {
            con.disconnect();
        }
    }

    /** The Settings button: checks now and tells the outcome in a dialog. */
    static void status(Activity a) {
        if (Cfg.feed().isEmpty()) {
            dialog(a, "Update checks are not set up in this build.", "");
            return;
        }
        new Thread(() -> {
            String message;
            String url = "";
            try {
                JSONObject newer = fetch(a);
                if (newer != null) {
                    message = "Version " + newer.getString("versionName") + " is available";
                    url = newer.optString("url", "");
                } else {
                    message = "You have the latest version (" + installed(a).versionName + ")";
                }
            } catch (Exception e) {
                message = "Could not check for updates";
            }
            String m = message, u = url;
            a.runOnUiThread(() -> dialog(a, m, u));
        }).start();
    }

    private static void dialog(Activity a, String message, String url) {
        if (a.isFinishing()) return;
        AlertDialog.Builder b = new AlertDialog.Builder(a, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setMessage(message)
                .setNegativeButton(R.string.close, null);
        if (!url.isEmpty()) b.setPositiveButton("Download",
                (d, w) -> a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        b.show();
    }

    /** On start: a quiet check at most once a day; failures are ignored. */
    static void auto(Activity a) {
        SharedPreferences sp = Store.prefs(a);
        long now = System.currentTimeMillis();
        if (Cfg.feed().isEmpty() || now - sp.getLong("updateChecked", 0) <= DAY) return;
        sp.edit().putLong("updateChecked", now).apply();
        new Thread(() -> {
            try {
                fetch(a);
            } catch (Exception ignore) {}
        }).start();
    }

    /** After the app was replaced: forget the remembered version and tell the user. */
    static void afterReplaced(Context c) {
        Store.prefs(c).edit().remove("updateCode").remove("updateName").apply();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("updates", "Updates",
                NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(1, new Notification.Builder(c, "updates")
                .setSmallIcon(SMALL_ICON)
                .setContentTitle(c.getString(R.string.app_name))
                .setContentText("Updated to version " + installed(c).versionName)
                .setAutoCancel(true)
                .build());
    }
}
