package app.calculator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;

/**
 * Opens Swish, Vipps or MobilePay for the configured number. The app only opens the
 * other app; the payment itself is made there.
 */
final class Pay {

    private Pay() {}

    static final String SWISH_PKG = "se.bankgirot.swish";
    /**
     * Checked in array order; the first installed package is used.
     */
    static final String[] VIPPS_PKGS = { "no.dnb.vipps", "dk.danskebank.mobilepay" };

    // ---------- numbers ----------

    /** Normalise to 46…; "" if it is not a plausible number with country code 46. */
    static String swishNumber(String raw) {
        if (raw == null) return "";
        StringBuilder d = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) if (Character.isDigit(raw.charAt(i))) d.append(raw.charAt(i));
        String s = d.toString();
        if (s.startsWith("0046")) s = s.substring(2);
        else if (s.startsWith("0")) s = "46" + s.substring(1);
        return s.matches("46\\d{8,10}") ? s : "";
    }

    /** The same number with a leading +. */
    static String vippsNumber(String raw) {
        String n = swishNumber(raw);
        return n.isEmpty() ? "" : "+" + n;
    }

    static String cleanMessage(String m) {
        if (m == null) return "";
        StringBuilder b = new StringBuilder();
        // Stops at 50 kept characters, counted before the trim; only letters, digits and the
        // listed punctuation are kept.
        for (int i = 0; i < m.length() && b.length() < 50; i++) {
            char c = m.charAt(i);
            if (Character.isLetterOrDigit(c) || " .,-_!?:()".indexOf(c) >= 0) b.append(c);
        }
        return b.toString().trim();
    }

    // ---------- Swish ----------

    /** Swish https payment link with the number and an optional message. */
    static String swishUrl(String swishRaw, String message) {
        String number = swishNumber(swishRaw);
        if (number.isEmpty()) return "";
        String msg = cleanMessage(message);
        StringBuilder b = new StringBuilder("https://app.swish.nu/1/p/sw/?sw=").append(number);
        // The message is percent-encoded as a query value.
        if (!msg.isEmpty()) b.append("&msg=").append(Uri.encode(msg));
        return b.toString();
    }

    static String swishDataUrl(String swishRaw, String message) {
        String number = swishNumber(swishRaw);
        if (number.isEmpty()) return "";
        String msg = cleanMessage(message);
        StringBuilder json = new StringBuilder()
                .append("{\"version\":1,\"payee\":{\"value\":\"").append(number)
                .append("\",\"editable\":false}");
        if (!msg.isEmpty()) {
            json.append(",\"message\":{\"value\":\"")
                    .append(msg.replace("\\", "").replace("\"", ""))
                    .append("\",\"editable\":false}");
        }
        json.append("}");
        // The whole JSON text is encoded as one query value.
        return "swish://payment?data=" + Uri.encode(json.toString());
    }

    static boolean installed(Context c, String pkg) {
        try {
            c.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Depends only on the configured number, not on whether the app is installed.
     */
    static boolean swishAvailable() { return !swishNumber(Cfg.swishRaw()).isEmpty(); }
    static boolean vippsAvailable() { return !vippsNumber(Cfg.vippsRaw()).isEmpty(); }

    /** 0 ok, 1 app not installed, 2 could not open (bad/missing number or no link handled). */
    static int openSwish(Activity a, String message) {
        String url = swishUrl(Cfg.swishRaw(), message);
        // Checked before installation, so a bad number reports 2 even when the app is missing.
        if (url.isEmpty()) return 2;                 // never open Swish without a number
        if (!installed(a, SWISH_PKG)) return 1;
        // try the https link first, then the swish:// link
        String[] tries = { url, swishDataUrl(Cfg.swishRaw(), message) };
        for (String u : tries) {
            try {
                a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u))
                        .setPackage(SWISH_PKG));
                return 0;
            } catch (ActivityNotFoundException | SecurityException ignored) {}
        }
        return 2;
    }

    // ---------- Vipps / MobilePay ----------

    /** 0 ok, 1 no app installed, 2 could not open (bad/missing number or no launch intent). */
    static int openVipps(Activity a) {
        String number = vippsNumber(Cfg.vippsRaw());
        if (number.isEmpty()) return 2;
        String target = null;
        for (String pkg : VIPPS_PKGS) if (installed(a, pkg)) { target = pkg; break; }
        if (target == null) return 1;
        Intent launch = a.getPackageManager().getLaunchIntentForPackage(target);
        if (launch == null) return 2;
        // Put the number on the clipboard, marked sensitive, before opening the app.
        copySensitive(a, number);
        try {
            a.startActivity(launch);
            return 0;
        } catch (ActivityNotFoundException | SecurityException e) {
            return 2;
        }
    }

    private static void copySensitive(Context c, String text) {
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) return;
        ClipData clip = ClipData.newPlainText("", text);
        // The sensitive flag is only set on API 33 and up; older versions get a plain clip.
        if (Build.VERSION.SDK_INT >= 33) {
            PersistableBundle pb = new PersistableBundle();
            pb.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
            clip.getDescription().setExtras(pb);
        }
        cm.setPrimaryClip(clip);   // not auto-cleared
    }
}
