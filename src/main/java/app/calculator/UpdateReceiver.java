package app.calculator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs after this app has been replaced by a new version.
 */
public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and any other action are ignored.
        if (intent != null && Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            // Assigned first so it is in place when afterReplaced runs.
            UpdateCheck.SMALL_ICON = R.drawable.ic_history;
            UpdateCheck.afterReplaced(context);
        }
    }
}
