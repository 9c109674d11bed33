package app.calculator;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * The single activity. Holds the three full-screen panes (Calc, History,
 * Settings) and toggles their visibility. The model belongs to the activity
 * and the panes are views, so a configuration change rebuilds the views
 * around the surviving model.
 */
public class MainActivity extends Activity {
    private Model model;
    private CalcScreen calc;
    private HistoryScreen history;
    private SettingsScreen settings;
    private boolean historyOpen, settingsOpen;
    private FrameLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Ui.BG));
        // The model is loaded once per activity instance; later build() calls reuse it without
        // reloading.
        model = Store.load(this);
        build();
        registerBackGesture();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UpdateCheck.auto(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyKeepOn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, so state survives the process being killed while in the
        // background.
        Store.save(this, model);
    }

    /** Keep the model and rebuild the views when the configuration changes. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fresh panes are built around the same model, and historyOpen/settingsOpen keep whichever
        // pane was open.
        build();
    }

    /** Wide layout? */
    boolean isWide() {
        // Uses the current width, so the answer can change with rotation.
        return getResources().getConfiguration().screenWidthDp >= 600;
    }

    Model model() { return model; }

    private static void detach(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
    }

    void build() {
        // Remove the panes from any previous root first: their parent is the
        // old root and must not receive them twice.
        detach(calc);
        detach(history);
        detach(settings);
        // Global scale: tablets (smallestScreenWidthDp >= 600) get a slightly
        // larger Ui scale.
        Ui.k = getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1.15f : 1f;
        calc = new CalcScreen(this, model);
        history = new HistoryScreen(this, model);
        settings = new SettingsScreen(this);
        root = new FrameLayout(this);
        root.setBackgroundColor(Ui.BG);
        // Edge-to-edge: every edge covered by a system bar, notch or keyboard
        // gets the safe inset applied to the root as padding.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.displayCutout()
                | WindowInsetsCompat.Type.ime());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            // Consumed here so the panes do not apply the same insets again.
            return WindowInsetsCompat.CONSUMED;
        });
        setContentView(root);
        // The new root asks for insets because its listener is attached after any earlier
        // dispatch.
        ViewCompat.requestApplyInsets(root);
        // Order matters in a FrameLayout: later children draw on top, so settings covers history,
        // which covers calc.
        root.addView(calc, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(history, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(settings, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        history.setVisibility(historyOpen ? View.VISIBLE : View.GONE);
        settings.setVisibility(settingsOpen ? View.VISIBLE : View.GONE);
    }

    void showHistory(boolean on) {
        historyOpen = on;
        // History is refreshed before it becomes visible, and the calculator is refreshed once
        // history closes.
        if (on) history.refresh();
        history.setVisibility(on ? View.VISIBLE : View.GONE);
        if (!on) calc.refresh();
    }

    void showSettings(boolean on) {
        settingsOpen = on;
        if (on) settings.refresh();
        settings.setVisibility(on ? View.VISIBLE : View.GONE);
        if (!on) calc.refresh(); // settings may have changed
    }

    /** Called by the history view after it acted on the model. */
    void calcChanged() { calc.refresh(); }
    CalcScreen calc() { return calc; }

    void applyKeepOn() {
        // Re-read on every resume, so a change made in settings takes effect on return.
        if (Store.keepOn(this)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Back: close the open pane instead of leaving the app. */
    @Override
    public void onBackPressed() {
        // Settings is checked first because it sits above history.
        if (settingsOpen) { showSettings(false); return; }
        if (historyOpen) { showHistory(false); return; }
        super.onBackPressed();
    }

    private void registerBackGesture() {
        // From API 33 back gestures go through this dispatcher to the same onBackPressed; older
        // versions call onBackPressed directly.
        if (Build.VERSION.SDK_INT >= 33) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::onBackPressed);
        }
    }
}
