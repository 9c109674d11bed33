/*
 * Builds the about dialog as a centred column of text rows and shows it in a dark AlertDialog
 * whose one button only closes it. A support button is added for each payment app that Pay reports
 * as available. Each button's click goes through Pay, and tell turns the int code Pay returns into
 * silence or a toast.
 */
package app.calculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The about box: icon, name, version and tagline, with buttons that open Swish or Vipps/MobilePay
 * (Pay) to support the app when a number is configured.
 */
final class About {
    private About() {}

    static void show(Activity a, String icon, String name, String version, String tagline) {
        LinearLayout col = new LinearLayout(a);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setGravity(Gravity.CENTER_HORIZONTAL);
        col.setPadding(Ui.dp(a, 20), Ui.dp(a, 20), Ui.dp(a, 20), Ui.dp(a, 8));
        col.addView(Ui.text(a, icon, 48, Ui.TEXT, false));
        col.addView(Ui.text(a, name, 20, Ui.TEXT, true));
        if (!TextUtils.isEmpty(version)) col.addView(Ui.text(a, "Version " + version, 14, Ui.DIM, false));
        col.addView(Ui.text(a, tagline, 14, Ui.DIM, false));
        // Runs before the pay buttons are added, so only the text rows made by Ui.text are
        // centred, and the cast assumes each of them is a TextView.
        for (int i = 0; i < col.getChildCount(); i++) ((TextView) col.getChildAt(i)).setGravity(Gravity.CENTER);
        // name is passed on to Pay.openSwish, and the tests expect it as the message in the opened
        // Swish link.
        if (Pay.swishAvailable()) col.addView(Ui.button(a, "Swish", Ui.BTN, Ui.TEXT,
                v -> tell(a, "Swish", Pay.openSwish(a, name))), gap(a));
        if (Pay.vippsAvailable()) col.addView(Ui.button(a, "Vipps / MobilePay", Ui.BTN, Ui.TEXT,
                v -> tell(a, "Vipps or MobilePay", Pay.openVipps(a))), gap(a));
        new AlertDialog.Builder(a, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setView(col)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    /**
     * Layout shared by both pay buttons: full width, height of their own text, and 12 as the one
     * non-zero margin argument to Ui.lpMargin.
     */
    private static LinearLayout.LayoutParams gap(Activity a) {
        return Ui.lpMargin(a, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 12, 0, 0);
    }

    /** 0 says nothing: the other app opens. */
    private static void tell(Activity a, String app, int code) {
        // Code 1 reads as not installed, and any other non-zero code reads as could not be opened,
        // so openSwish returning 1 shows "Swish is not installed".
        if (code == 0) return;
        Toast.makeText(a, app + (code == 1 ? " is not installed" : " could not be opened"),
                Toast.LENGTH_SHORT).show();
    }
}
