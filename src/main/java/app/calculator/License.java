/*
 * text reads the asset in full and show puts the result in a selectable, padded TextView inside a
 * ScrollView within a dark dialog. Since text returns an empty string on any failure, show still
 * opens a dialog, just with no body.
 */
package app.calculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Shows the bundled terms of use (assets/LICENSE.txt) in a scrollable dialog.
 * {CONTACT} is replaced with the contact address from strings.xml.
 */
final class License {
    private License() {}

    static String text(Context c) {
        try (InputStream in = c.getAssets().open("LICENSE.txt")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8)
                .replace("{CONTACT}", c.getString(R.string.contact_email));
        } catch (Exception e) {
            // Any failure, such as a missing asset, gives empty text instead of throwing to the
            // caller.
            return "";
        }
    }

    static void show(Activity a) {
        TextView t = new TextView(a);
        t.setText(text(a));
        t.setTextSize(15f);
        t.setTextColor(Color.parseColor("#E0E0E0"));
        t.setLineSpacing(0, 1.15f);
        t.setTextIsSelectable(true);
        // Converts 20 dp to pixels: at density 2 this is 40 px at the sides and 20 px at the top
        // and bottom.
        int pad = Math.round(20 * a.getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad / 2, pad, pad / 2);
        ScrollView sv = new ScrollView(a);
        sv.addView(t);
        new AlertDialog.Builder(a, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
            .setTitle("Terms of use")
            .setView(sv)
            .setPositiveButton(a.getString(android.R.string.ok), null)
            .show();
    }
}
